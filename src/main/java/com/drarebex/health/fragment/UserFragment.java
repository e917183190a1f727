/*
 * Edits one user profile held in mUser and saves it to the local user table. It also pushes the
 * profile to the connected scale over Bluetooth. onCreateView decides whether this is the first
 * user, init wires the views and userView renders mUser; each field row opens the shared popup
 * with mUser, and closing that popup re-renders through userView. The save action validates and
 * stores through addUser, then insertUser or updateUser route by host activity and device type,
 * calling sendUserInfo to build the device data. A GATT broadcast receiver, registered from
 * onResume to onPause, and an EventBus subscription keep isClick, which gates saving for some
 * device types.
 */
package com.drarebex.health.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.drarebex.health.AddUserActivity;
import com.drarebex.health.DeviceScanIndexActivity;
import com.drarebex.health.R;
import com.drarebex.health.TabActivity;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_InfoDAO;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.event.ConnectEvet;
import com.drarebex.health.relative.AppsLocalConfig;
import com.drarebex.health.relative.PopWindow_Option;
import com.drarebex.health.service.BluetoothBuffer;
import com.drarebex.health.service.BroadCast;
import com.drarebex.health.utils.BleLog;
import com.drarebex.health.utils.LengthFilter;
import com.soundcloud.android.crop.Crop;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.util.ActionBar.zdyActionBar;
import com.util.Bitmap.BitmapUtil;
import com.util.Bitmap.Location;
import com.util.Bitmap.SelectPicPopupWindow;
import com.util.Toast.ToastUtil;
import com.util.dip2px.DensityUtil;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment that is hosted either by TabActivity, as a drawer page, or by AddUserActivity. Several
 * methods cast or branch on which of the two it is.
 */
public class UserFragment extends BaseFragment implements OnClickListener {
	private static final String TAG =UserFragment.class.getSimpleName();

	private Activity activity;

	/**
	 * Must be called before onCreateView, because userView renders whatever mUser holds at that
	 * moment.
	 */
	public void setUser(UserInfo mUser) {
		this.mUser = mUser;
	}

	private View homeLayout;
	private ImageView imgSelect;
	private EditText inputName;
	private TextView inputSex;
	private TextView inputBirthdate;
	private TextView inputHeight;
	private TextView inputTarWeight;
	private TextView inputLifeMode;
	private TextView inputDueDate;

	private TextView inputUid;
	private TextView inputUnit;
	private LinearLayout inputdueDateLayout;

	private LinearLayout inputHeightLayout;
	private LinearLayout inputTarWeightLayout;
	private LinearLayout inputLifeModeLayout;
	private LinearLayout inputUnitLayout;
	private LinearLayout inputUidLayout;


	/**
	 * Profile being edited. An id of -1 marks a user not yet stored: addUser inserts such a user
	 * instead of updating it, and userView hides the delete button for it.
	 */
	private UserInfo mUser = new UserInfo();
	/**
	 * True when the DAO returned no users at creation. It blocks leaving AddUserActivity and skips
	 * the connection guard and the user-number check.
	 */
	private boolean isFirstUser;
	/**
	 * One popup shared by every field editor; its dismiss listener (set in init) redraws the whole
	 * form.
	 */
	private PopupWindow pop = new PopupWindow();
	private User_InfoDAO userInfoDAO = DAOFactory.getUserInfoDAOInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		homeLayout = inflater.inflate(R.layout.layout_user, container, false);
		activity = getActivity();
		// Keeps the keyboard hidden when the page opens, so the name field does not grab focus
		// with the keyboard up.
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// A null list and an empty list both count as "no users yet", so isFirstUser becomes true
		// in either case.
		List<UserInfo> list = userInfoDAO.queryAll(getActivity());
		if (list != null && list.size() > 0) {
			isFirstUser = false;
		} else {
			isFirstUser = true;
		}

		// init must run first because userView writes into the views that init looks up. The
		// EventBus registration is undone in onDestroy.
		init();
		userView();
		EventBus.getDefault().register(this);

		return homeLayout;
	}


	private void init() {
		inputHeightLayout = (LinearLayout) homeLayout
				.findViewById(R.id.inputHeightLayout);
		inputTarWeightLayout = (LinearLayout) homeLayout
				.findViewById(R.id.inputTarWeightLayout);
		inputLifeModeLayout = (LinearLayout) homeLayout
				.findViewById(R.id.inputLifeModeLayout);
		inputdueDateLayout = (LinearLayout) homeLayout
				.findViewById(R.id.inputdueDateLayout);

		inputUidLayout = (LinearLayout) homeLayout
				.findViewById(R.id.inputUidLayout);
		homeLayout.findViewById(R.id.inputSexLayout).setOnClickListener(this);
		homeLayout.findViewById(R.id.inputBirthdateLayout)
				.setOnClickListener(this);
		homeLayout.findViewById(R.id.inputHeightLayout)
				.setOnClickListener(this);
		homeLayout.findViewById(R.id.inputTarWeightLayout)
				.setOnClickListener(this);
		homeLayout.findViewById(R.id.inputLifeModeLayout)
				.setOnClickListener(this);
		homeLayout.findViewById(R.id.inputdueDateLayout)
				.setOnClickListener(this);
		homeLayout.findViewById(R.id.inputUidLayout).setOnClickListener(this);
		homeLayout.findViewById(R.id.imgSelect).setOnClickListener(this);
		imgSelect = (ImageView) homeLayout.findViewById(R.id.imgSelect);
		inputName = (EditText) homeLayout.findViewById(R.id.name);
		inputSex = (TextView) homeLayout.findViewById(R.id.sex);
		inputBirthdate = (TextView) homeLayout.findViewById(R.id.birthdate);
		inputHeight = (TextView) homeLayout.findViewById(R.id.height);
		inputTarWeight = (TextView) homeLayout.findViewById(R.id.tarWeight);
		inputLifeMode = (TextView) homeLayout.findViewById(R.id.lifeMode);
		inputDueDate = (TextView) homeLayout.findViewById(R.id.dueDate);

		inputUid = (TextView) homeLayout.findViewById(R.id.uid);
		inputName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Copies the name into mUser on every edit, so the save path sees the latest text
				// without reading the field again.
				mUser.setName(inputName.getText().toString());

			}
		});
		// EditText类的显示,输入汉字和数字总共为16
		inputName.setFilters(new InputFilter[]{new LengthFilter(16)});

		// The user-number row is shown only for a device of type 2 when other users already exist.
		// It is hidden when there is no global user, and otherwise it keeps its layout visibility.
		if (!isFirstUser && (MyApp.mDevice != null)
				&& (MyApp.mDevice.getDeviceType() == 2)) {
			inputUidLayout.setVisibility(View.VISIBLE);
		} else if (MyApp.mUser == null) {
			inputUidLayout.setVisibility(View.GONE);
		}

		homeLayout.findViewById(R.id.deleBtn).setOnClickListener(this);
		zdyActionBar ab = (zdyActionBar) homeLayout.findViewById(R.id.actionbar);
		ab.setHomeAction(new OnBackAction());
		ab.addAction(new AddAction());

		// Popup editors change mUser, so redrawing on dismiss makes their choices appear in the
		// form.
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				userView();
			}
		});
	}

	/**
	 * Action bar home button: in TabActivity it opens the drawer, and in AddUserActivity it goes
	 * back unless this is the first user, who must save first.
	 */
	private class OnBackAction extends zdyActionBar.AbstractAction {

		public OnBackAction() {
			super(R.mipmap.icon_menu, 0);
		}

		@Override
		public void performAction(View view) {
			if (activity instanceof TabActivity) {
				((TabActivity) activity).getDragLayout().open();
			} else if (activity instanceof AddUserActivity) {
				if (isFirstUser) {
					Toast.makeText(activity, getString(R.string.add_user_notice), Toast.LENGTH_SHORT).show();
				} else {
					activity.onBackPressed();
				}
			}
		}

	}

	/**
	 * Action bar save button: it runs validation and storage through addUser, then hands off to
	 * insertUser or updateUser.
	 */
	private class AddAction extends zdyActionBar.AbstractAction {

		public AddAction() {
			super(R.mipmap.icon_save, 0);
		}

		@Override
		public void performAction(View view) {
			// Refuses to save when all of these hold: not the first user, no connection reported
			// (isClick false), the user is new or its number was touched (isChange), and the
			// device type is 2, 3 or 8. For example, renaming a stored user with isChange false
			// passes this check even while disconnected.
			if (!isFirstUser && !isClick && (mUser.getId() == -1 || isChange) && MyApp.mDevice != null
					&& (MyApp.mDevice.getDeviceType() == 2
					|| MyApp.mDevice.getDeviceType() == 3 || MyApp.mDevice.getDeviceType() == 8)) {
				Toast.makeText(activity, getResources().getString(R.string.please_open_device), Toast.LENGTH_LONG).show();

				return;
			}

			final SharedPreferences sharedPreferences = activity
					.getSharedPreferences("sp", Context.MODE_PRIVATE);
			boolean autoUser = sharedPreferences.getBoolean(
					"AutoUser", false);
			// addUser returns 1 after an insert, 2 after an update and -1 when validation failed;
			// its toast has already been shown, so the default case does nothing.
			int i = addUser();
			switch (i) {
				case 1:
					insertUser(sharedPreferences, autoUser);
					break;
				case 2:
					updateUser(autoUser);
					break;
				default:
					break;
			}

		}
	}

	/**
	 * Renders mUser into the form and also adjusts mUser itself. It clears life mode 6 for sex 2,
	 * clears life mode for age 6 or below, and can copy the user number from the global user. It
	 * runs at creation and on every popup dismiss.
	 */
	private void userView() {
		Log.i("long629", "userView");
		SharedPreferences sharedPreferences = activity
				.getSharedPreferences("sp", Context.MODE_PRIVATE);
		int DefaultUserid = sharedPreferences.getInt(
				"DefaultUserid", -1);
		// Delete is offered only for stored users that are not the default user saved under
		// "DefaultUserid", so the default user cannot be removed from this screen.
		if (mUser.getId() != -1 && mUser.getId() != DefaultUserid) {
			homeLayout.findViewById(R.id.deleBtn).setVisibility(View.VISIBLE);
		} else {
			homeLayout.findViewById(R.id.deleBtn).setVisibility(View.GONE);
		}

		int ImageDp = 30;
		// Left icons are bounded to 30dp squares converted to pixels; setCompoundDrawables draws
		// nothing for a drawable without bounds.
		int width = DensityUtil.dip2px(activity, ImageDp);
		int height = DensityUtil.dip2px(activity, ImageDp);
		// The avatar path is the files dir plus "/img" plus the head icon name, which saveIcon
		// stores with a leading slash. For example, "/5tmp.jpg" becomes files/img/5tmp.jpg.
		Bitmap bm = BitmapFactory
				.decodeFile(activity.getFilesDir() + "/img" + mUser.getHeadIcon());
		bm = BitmapUtil.ToRoundBitmap(bm);
		imgSelect.setImageBitmap(bm);
		inputName.setText(mUser.getName() == null ? "" : mUser.getName());
		inputName.setCompoundDrawables(
				BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_person),
						0, 0, width, height), null, null, null);
		inputBirthdate
				.setCompoundDrawables(BitmapUtil
								.SetBound(
										getResources().getDrawable(
												R.mipmap.icon_date),
										0, 0, width, height), null, null, null
				);
		inputHeight
				.setCompoundDrawables(
						BitmapUtil
								.SetBound(
										getResources().getDrawable(
												R.mipmap.icon_height), 0, 0,
										width, height), null, null, null);
		inputTarWeight
				.setCompoundDrawables(
						BitmapUtil
								.SetBound(
										getResources().getDrawable(
												R.mipmap.icon_tarweight), 0, 0,
										width, height), null, null, null);
		inputLifeMode
				.setCompoundDrawables(
						BitmapUtil.SetBound(
								getResources().getDrawable(R.mipmap.icon_life),
								0, 0, width, height), null, null, null);
		inputDueDate.setCompoundDrawables(BitmapUtil.SetBound(getResources()
				.getDrawable(R.mipmap.icon_date), 0, 0, width, height), null,
				null, null);
		inputUid.setCompoundDrawables(BitmapUtil.SetBound(getResources()
				.getDrawable(R.mipmap.icon_date), 0, 0, width, height), null,
				null, null);
		// Sex 0 means not chosen: it shows the male icon with empty text, and addUser rejects it.
		// Sex 1 shows the female label, and sex 2 the male label.
		switch (mUser.getSex()) {
			case 0:
				inputSex.setCompoundDrawables(BitmapUtil.SetBound(getResources()
						.getDrawable(R.mipmap.icon_male), 0, 0, width, height), null,
						null, null);
				inputSex.setText("");
				break;
			case 1:
			case 2:
				if (mUser.getSex() == 1) {
					inputSex.setCompoundDrawables(
							BitmapUtil.SetBound(
									getResources().getDrawable(
											R.mipmap.icon_female), 0, 0, width,
									height), null, null, null);
					inputSex.setText(R.string.female);
				} else {
					inputSex.setCompoundDrawables(
							BitmapUtil
									.SetBound(
											getResources().getDrawable(
													R.mipmap.icon_male), 0, 0,
											width, height), null, null, null);
					inputSex.setText(R.string.male);

					// Life mode 6 is reset for sex 2, and its due-date row is hidden.
					if (mUser.getLifeMode() == 6) {
						mUser.setLifeMode(0);
						inputdueDateLayout.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
		}
		String tw = "",th = "";
		// MyApp.selectWeightUnit chooses the target weight text: 0 gives kg, 1 gives lb, and 2
		// joins stones and pounds, such as "10st3lb". Any other value leaves the text empty.
		switch (MyApp.selectWeightUnit) {
			case 0:
				tw = mUser.getTargetWeight().getKgWeight() + "kg";
				break;
			case 1:
				tw = mUser.getTargetWeight().getLbWeight() + "lb";
				break;
			case 2:
				tw = mUser.getTargetWeight().getStWeight() + "st"
						+ mUser.getTargetWeight().getStlbWeight() + "lb";
				break;
			default:
				break;
		}
		switch (MyApp.selectDistanceUnit) {
			case 0:
				th = mUser.getCountHeight().getCmHeight() + "cm";
				break;
			case 1:
				// Inches are stored in tenths, so feet 5 with an inch value of 75 shows as 5 ' 7.5
				// ".
				th = mUser.getCountHeight().getFtHeight() + " ' "
						+ mUser.getCountHeight().getInHeight() / 10f + " \" ";
				break;
		}
		// A height of zero, or a target of zero kg, counts as unset and shows an empty field
		// rather than "0cm".
		inputHeight.setText(mUser.getCountHeight().getHeight() == 0 ? "" : th);
		inputTarWeight.setText(mUser.getTargetWeight().getKgWeight() == 0 ? ""
				: tw);
		if (mUser.getBirthDate() != null) {
			// For ages up to 6, life mode is forced to 0 and both the life-mode and due-date rows
			// are hidden. This matches addUser, which asks for a life mode only above age 6.
			if (mUser.getAge() <= 6) {
				mUser.setLifeMode(0);
				inputLifeModeLayout.setVisibility(View.GONE);
				inputdueDateLayout.setVisibility(View.GONE);
			} else {
				inputLifeModeLayout.setVisibility(View.VISIBLE);
			}
		}
		// A stored user with id 1 whose user number is the literal text "null" takes the global
		// user's number.
		if (MyApp.mUser != null && mUser.getU_id() != null
				&& mUser.getU_id().equals("null") && mUser.getId() == 1) {
			mUser.setU_id(MyApp.mUser.getU_id());
		}
		inputUid.setText(mUser.getU_id() == null ? "" : mUser.getU_id());
		// Modes 1 to 5 show their own icon and label and hide the due-date row, and mode 0 clears
		// the label. Mode 6 changes nothing here, so the due-date row keeps whatever visibility it
		// already had.
		switch (mUser.getLifeMode()) {
			case 0:
				inputLifeMode.setCompoundDrawables(BitmapUtil.SetBound(
						getResources().getDrawable(R.mipmap.icon_life), 0, 0, width,
						height), null, null, null);
				inputLifeMode.setText("");
				inputdueDateLayout.setVisibility(View.GONE);
				break;
			case 1:
				inputLifeMode.setCompoundDrawables(BitmapUtil.SetBound(
						getResources().getDrawable(R.mipmap.icon_life1), 0, 0, width,
						height), null, null, null);
				inputLifeMode.setText(R.string.lifeMode1);
				inputdueDateLayout.setVisibility(View.GONE);
				break;
			case 2:
				inputLifeMode.setCompoundDrawables(BitmapUtil.SetBound(
						getResources().getDrawable(R.mipmap.icon_life2), 0, 0, width,
						height), null, null, null);
				inputLifeMode.setText(R.string.lifeMode2);
				inputdueDateLayout.setVisibility(View.GONE);
				break;
			case 3:
				inputLifeMode.setCompoundDrawables(BitmapUtil.SetBound(
						getResources().getDrawable(R.mipmap.icon_life3), 0, 0, width,
						height), null, null, null);
				inputLifeMode.setText(R.string.lifeMode3);
				inputdueDateLayout.setVisibility(View.GONE);
				break;
			case 4:
				inputLifeMode.setCompoundDrawables(BitmapUtil.SetBound(
						getResources().getDrawable(R.mipmap.icon_life4), 0, 0, width,
						height), null, null, null);
				inputLifeMode.setText(R.string.lifeMode4);
				inputdueDateLayout.setVisibility(View.GONE);
				break;
			case 5:
				inputLifeMode.setCompoundDrawables(BitmapUtil.SetBound(
						getResources().getDrawable(R.mipmap.icon_life5), 0, 0, width,
						height), null, null, null);
				inputLifeMode.setText(R.string.lifeMode5);
				inputdueDateLayout.setVisibility(View.GONE);
				break;
			case 6:
				break;
			default:
				break;
		}
		// A French locale formats the birth date with MyApp.defaultDF_FR; every other locale uses
		// MyApp.defaultDF.
		if (getResources().getConfiguration().locale.getLanguage().equals("fr")) {
			inputBirthdate.setText(mUser.getBirthDate() == null ? ""
					: MyApp.defaultDF_FR.format(mUser.getBirthDate()));

		} else {

			inputBirthdate.setText(mUser.getBirthDate() == null ? ""
					: MyApp.defaultDF.format(mUser.getBirthDate()));
		}
		// The height and target-weight rows are always made visible, whatever the checks above
		// decided.
		inputHeightLayout.setVisibility(View.VISIBLE);

		inputTarWeight.setCompoundDrawables(
				BitmapUtil
						.SetBound(
								getResources().getDrawable(
										R.mipmap.icon_tarweight), 0, 0, width,
								height), null, null, null);
		inputTarWeightLayout.setVisibility(View.VISIBLE);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered with BroadCast.RECEIVER_PERMISSION, so only senders holding that permission
		// reach this receiver. It is paired with the unregister in onPause.
		activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), BroadCast.RECEIVER_PERMISSION, null);

	}

	@Override
	public void onPause() {
		super.onPause();
		activity.unregisterReceiver(mGattUpdateReceiver);
	}

	@Override
	public void onDestroy() {
		// 取消订阅
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * isClick tells whether the device is reported connected. It is set by a connect or data
	 * broadcast or by a ConnectEvet, and cleared on disconnect. isChange is set when the
	 * user-number row is tapped and cleared in addUser once validation passes.
	 */
	private boolean isClick;
	private boolean isChange;
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.supra_elektronik.BodyMonitor.ACTION_GATT_CONNECTED".equals(action)) {
				isClick = true;
				Log.i("生命周期", "UserFragment--->ACTION_GATT_CONNECTED");
			} else if ("com.supra_elektronik.BodyMonitor.ACTION_GATT_DISCONNECTED".equals(action)) {
				Log.i("生命周期", "UserFragment--->ACTION_GATT_DISCONNECTED");
				// On disconnect, a reconnect to the stored device address is requested when both
				// the service and the device exist; isClick is cleared either way.
				if (MyApp.mBluetoothLeService != null
						&& MyApp.mDevice != null)

					MyApp.mBluetoothLeService.connect(MyApp.mDevice
							.getDeviceAddress());
				isClick = false;
			} else if ("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE".equals(action)) {
				Log.i("生命周期", "UserFragment--->ACTION_DATA_AVAILABLE");
				isClick = true;

			}
		}
	};

	/**
	 * Listens only for the connected, disconnected and data-available actions that the receiver
	 * handles.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}

	/**
	 * 发送用户信息
	 */
	private void sendUserInfo(UserInfo user) {
		// Makes user the global current user, stores mUser's id as "SelectUser" and broadcasts the
		// selection. Then it sends the profile to the device when one is set.
		MyApp.setmUser(user);

		final SharedPreferences sharedPreferences = activity
				.getSharedPreferences("sp", Context.MODE_PRIVATE);
		final SharedPreferences.Editor e = sharedPreferences.edit();
		e.putInt("SelectUser", mUser.getId()).commit();
		BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
		// With no device, only the selection is updated; no data is sent and the SEED_USERINFO
		// broadcast is skipped.
		if (MyApp.mDevice == null)
			return;
		int sex = 0;
		byte buffer[] = null;

		// Types 2, 3 and 4 fill bytes 2 to 7 of a static buffer from BluetoothBuffer, which is
		// changed in place before each write. Type 8 goes through AddUserInfo, and other types
		// send nothing.
		switch (MyApp.mDevice.getDeviceType()) {
			case 2:
			case 3:
			case 4: {
				int oldH = 0;
				switch (MyApp.mDevice.getDeviceType()) {
					case 2:
					case 3:
						buffer = BluetoothBuffer.sendFatBuffer;
						break;
					case 4:
						buffer = BluetoothBuffer.sendBodyBuffer;
						break;
					default:
						buffer = BluetoothBuffer.sendFatBuffer;
						break;
				}
				// The device sex flag is inverted from the profile: sex 1 gives 0, and any other
				// value gives 1.
				sex = user.getSex() == 1 ? 0 : 1;
				int sex1;
				// The user number defaults to 1 when it is null, the text "null" or not a number.
				int u_id = 1;
				if (user.getU_id() != null && !user.getU_id().equals("null")) {

					try {
						u_id = Integer.valueOf(user.getU_id());
					} catch (NumberFormatException e1) {
						e1.printStackTrace();
					}
				}

				// Byte 2 packs sex in the high nibble (8 when the flag is 1) and the user number
				// in the low nibble, which fits numbers 0 to 15. For example, sex 2 with user 3
				// gives 8*16+3 = 131 = 0x83; the hex round trip leaves the value unchanged.
				sex1 = sex == 0 ? 0 : 8;
				String sex2 = Long.toHexString(sex1 * 16 + u_id);
				buffer[2] = (byte) Integer.parseInt(sex2, 16);
				// oldH is a running sum of the sent fields, and its low byte becomes the check
				// byte 7.
				oldH = Integer.parseInt(sex2, 16);
				int age = user.getAge();
				String age1 = Long.toHexString(age).toUpperCase();
				buffer[3] = (byte) Integer.parseInt(age1, 16);
				// The sum adds a fixed 16 along with the age. For example, 0x83 (131) plus 16 plus
				// age 30 gives 177.
				oldH = oldH + 16 + age;

				int h = user.getCountHeight().getCmHeight();
				String h1 = Long.toHexString(h);
				// Byte 4 holds the height in cm. The byte cast keeps only the low 8 bits, so
				// values above 255 wrap.
				buffer[4] = (byte) Integer.parseInt(h1, 16);

				oldH = oldH + Integer.parseInt(h1, 16);
				if (MyApp.mDevice.getDeviceType() != 4) {
					// height in tenths of an inch, sent as two hex bytes
					String h2 = Long.toHexString(user.getCountHeight()
							.getFtHeight()
							* 120 + user.getCountHeight().getInHeight());
					// Bytes 5 and 6 hold ft*120 + in as a big-endian 16-bit value, padded to four
					// hex digits. For example, 5 ft and 75 gives 675 = 0x2a3, padded to "02a3", so
					// byte 5 is 0x02 and byte 6 is 0xA3.
					if(h2.length()==2){
						h2 = "00"+h2;
					}else if(h2.length()==3){
						h2 = "0"+h2;
					}
					buffer[5] = (byte) Integer.parseInt(h2.substring(0, 2), 16);

					oldH = oldH + Integer.valueOf(h2.substring(0, 2), 16);
					buffer[6] = (byte) Integer.parseInt(
							h2.substring(2,4), 16);
					oldH = oldH + Integer.valueOf(h2.substring(2, 4), 16);
				}

				// The check byte is the last two hex digits of the sum, which is oldH mod 256. For
				// example, 0x1F3 gives 0xF3.
				String sumH1 = Long.toHexString(oldH).toUpperCase();
				buffer[7] = (byte) Integer.parseInt(
						sumH1.substring(sumH1.length() - 2, sumH1.length()), 16);
				Log.i("sendUserInfo", "sendUserInfo发送用户数据");
				MyApp.mBluetoothLeService.addWriteChar(buffer);
				break;
			}
			case 8: {
				// This branch reads mUser rather than the user parameter. The user number is
				// left-padded to four digits by getPin, the current weight is truncated to an int,
				// and the unit sent is MyApp.selectWeightUnit.
				sex = mUser.getSex() == 1 ? 0 : 1;
				int h = mUser.getCountHeight().getCmHeight();
				int age = mUser.getAge();
				int lifeMode = mUser.getLifeMode();
				int wh = (int) mUser.getCurrentWeight();
				int defaultUnit = (int) AppsLocalConfig.readConfig(activity,
						"sp", "SelectWeightUnit", -1, 1);
				BleLog.e(TAG, mUser.getU_id());
				String puid = getPin(mUser.getU_id());
				BleLog.e(TAG, mUser.getU_id() + "\n" + puid);
				MyApp.mBluetoothLeService.AddUserInfo(puid, sex, h, age,
						lifeMode, MyApp.selectWeightUnit, wh);

				break;
			}
			default:
				break;
		}
		Log.i("sendUserInfo", "sendUserInfo发送用户数据");
		BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_SEED_USERINFO");

	}

	/**
	 * Left-pads with zeros to four characters; "7" becomes "0007", and input of four or more
	 * characters is returned unchanged.
	 */
	private String getPin(String inputUid2) {
		StringBuilder puid = new StringBuilder();
		for (int i = 0; i < 4 - inputUid2.length(); i++) {
			puid.append("0");
		}
		puid.append(inputUid2);
		return puid.toString();
	}

	/**
	 * Runs the checks in a fixed order; the first failure shows its toast and returns -1 with
	 * nothing saved. On success it writes the avatar, then inserts (returns 1) or updates (returns
	 * 2).
	 */
	private int addUser() {
		BleLog.e(TAG, new Gson().toJson(mUser));
		if (inputName.getText().toString().isEmpty()) {
			Toast.makeText(activity, R.string.please_inputname, Toast.LENGTH_SHORT)
					.show();
			return -1;
		} else if (mUser.getSex() == 0) {
			Toast.makeText(activity, R.string.please_selectsex, Toast.LENGTH_SHORT)
					.show();
			return -1;
		} else if (mUser.getBirthDate() == null) {
			Toast.makeText(activity, R.string.please_selectbirthdate,
					Toast.LENGTH_SHORT).show();

			return -1;
		} else if (mUser.getUnitType() == -1) {
			Toast.makeText(activity, R.string.please_selectunit,
					Toast.LENGTH_SHORT).show();
			return -1;
		} else if (mUser.getCountHeight().getCmHeight() == 0) {
			Toast.makeText(activity, R.string.please_selectheight,
					Toast.LENGTH_SHORT).show();
			return -1;
		} else if (mUser.getTargetWeight().getKgWeight() == 0) {
			Toast.makeText(activity, R.string.please_selectweight,
					Toast.LENGTH_SHORT).show();
			return -1;
		} else if (!isFirstUser && TextUtils.isEmpty(mUser.getU_id())) {
			Toast.makeText(activity, "User Number", Toast.LENGTH_SHORT).show();
			return -1;
		} else if (mUser.getAge() > 6) {
			if (mUser.getLifeMode() == 0) {
				Toast.makeText(activity, R.string.please_selectlife,
						Toast.LENGTH_SHORT).show();

				return -1;
			} else if (mUser.getLifeMode() == 6
					&& inputDueDate.getText().toString().isEmpty()) {
				Toast.makeText(activity, R.string.please_inputduedate,
						Toast.LENGTH_SHORT).show();

				return -1;
			}

		}
		// Device types 2 and 8 also refuse a null user number.
		if (!isFirstUser && (MyApp.mDevice != null)
				&& (MyApp.mDevice.getDeviceType() == 2 || MyApp.mDevice
				.getDeviceType() == 8) && mUser.getU_id() == null) {
			Toast.makeText(activity, R.string.uid, Toast.LENGTH_SHORT).show();
			return -1;
		}
		// Cleared only after validation passes, so a rejected save keeps the user-number-changed
		// flag for the next attempt.
		isChange = false;

		if (mUser != null) {
			// The icon file is named after getId(); a new user, whose id is still -1 at this
			// point, gets a time-based name instead.
			saveIcon(photo);
		}

		// A new user (id -1) is inserted, and receives user number "1" when no global user exists
		// yet.
		if (mUser.getId() == -1) {
			if (MyApp.mUser == null) {
				mUser.setU_id("1");
			}
			userInfoDAO.insert(activity, mUser);
			return 1;
		} else if (mUser.getId() == 1 && mUser.getU_id().equals("null")) {

			MyApp.mUser.setU_id("1");
			mUser.setU_id("1");
			userInfoDAO.update(activity, mUser);
			return 2;
		} else {
			userInfoDAO.update(activity, mUser);
			return 2;
		}

	}

	private SelectPicPopupWindow menuWindow;
	private Uri photoUri = null;

	/**
	 * Request 9162 crops the image uri returned in data. Crop.REQUEST_CROP loads the result or
	 * shows the crop error. Request 1 crops the camera photo at the photoUri prepared in onClick.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("picpic", "requestCode=" + requestCode + ",resultCode="
				+ resultCode);
		switch (requestCode) {
			case 9162:
				if (resultCode == Activity.RESULT_OK) {
					BitmapUtil.beginCrop(activity, data.getData());
				}
				break;
			case Crop.REQUEST_CROP:
				if (resultCode == Activity.RESULT_OK) {
					setPicToView(data);
				} else if (resultCode == Crop.RESULT_ERROR) {
					Toast.makeText(
							activity,
							Crop.getError(data).getMessage(),
							Toast.LENGTH_SHORT
					).show();
				}
				break;
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					BitmapUtil.beginCrop(activity, photoUri);
				}
				break;
		}
	}

	/**
	 * Cropped avatar kept in memory until saveIcon writes it during addUser.
	 */
	Bitmap photo;

	/**
	 * Loads the crop output into photo and shows a round preview; nothing is written to storage
	 * until the user saves.
	 */
	private void setPicToView(Intent picdata) {
		final Uri resultUri = Crop.getOutput(picdata);
		if (resultUri != null) {
			try {
				photo = MediaStore.Images.Media.getBitmap(activity.getContentResolver(),
						resultUri);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (photo != null) {
				Bitmap bitmap = BitmapUtil.ToRoundBitmap(photo);
				imgSelect.setImageBitmap(bitmap);
			}
		}

	}

	/**
	 * 保存裁剪之后的图片数据
	 */
	@Nullable
	private void saveIcon(Bitmap photo) {
		// With no new photo chosen, the existing head icon name is kept.
		if (photo == null) {
			return;
		}
		String newPicLocalPath = activity.getFilesDir().getPath() + "/img/";
		BitmapUtil.SaveBitmap(newPicLocalPath, photo);
		// The file is named after the id plus "tmp.jpg", such as "5tmp.jpg"; a new user gets "new"
		// plus the current millis. The stored head icon carries a leading slash to match the path
		// built in userView.
		String iconName = (mUser.getId() == -1 ? "new" + System.currentTimeMillis()
				: String.valueOf(mUser.getId())) + "tmp.jpg";
		BitmapUtil.SaveBitmapFile(photo, newPicLocalPath,
				new File(newPicLocalPath, iconName));
		mUser.setHeadIcon("/" + iconName);
		String mHeadIcon = activity.getFilesDir().getPath() + "/img" + "/"
				+ iconName;
	}

	private void updateUser(boolean autoUser) {
		// In TabActivity, device types 2 and 8 need isClick before sending, and other setups send
		// unless "AutoUser" is on. Every successful path broadcasts the change, closes the drawer
		// and returns to tab 0.
		if (activity instanceof TabActivity) {
			if (MyApp.mDevice != null && (MyApp.mDevice.getDeviceType() == 2
					|| MyApp.mDevice.getDeviceType() == 8)) {
				if (isClick) {
					Log.i("userRecord", "status ==2..TabActivity..1");
					sendUserInfo(mUser);
					BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
					((TabActivity) activity).getDragLayout().close();
					((TabActivity) activity).setTabSelection(0);
					Toast.makeText(activity, getString(R.string.saveSuc), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity,
							getResources().getString(R.string.please_open_device),
							Toast.LENGTH_LONG).show();
				}

			} else {
				if (!autoUser) {
					sendUserInfo(mUser);
				}
				BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
				((TabActivity) activity).getDragLayout().close();
				((TabActivity) activity).setTabSelection(0);
				Toast.makeText(activity, getString(R.string.saveSuc), Toast.LENGTH_SHORT).show();

			}

		} else if (activity instanceof AddUserActivity) {
			Log.i("userRecord", "status ==2..AddUserActivity..1");
			if (MyApp.mDevice.getDeviceType() == 2) {
				if (isClick) {
					sendUserInfo(mUser);
					Intent intent = new Intent();
					Bundle b = new Bundle();
					b.putSerializable("User", mUser);
					intent.putExtras(b);
					activity.setResult(1, intent);
					activity.onBackPressed();
				} else {
					Toast.makeText(activity,
							getResources().getString(R.string.please_open_device),
							Toast.LENGTH_LONG).show();
				}
			} else {
				if (!autoUser) {
					sendUserInfo(mUser);
				}
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putSerializable("User", mUser);
				intent.putExtras(b);
				activity.setResult(1, intent);
				activity.onBackPressed();
			}

		}
	}

	private void insertUser(SharedPreferences sharedPreferences,
							boolean autoUser) {
		// Follows the same routing as updateUser, except that TabActivity shows no success toast
		// and AddUserActivity first checks for a default device.
		if (activity instanceof TabActivity) {
			if (MyApp.mDevice != null && (MyApp.mDevice.getDeviceType() == 2
					|| MyApp.mDevice.getDeviceType() == 8)) {
				if (isClick) {
					Log.i("userRecord", "status == 1======TabActivity..1");
					BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
					((TabActivity) activity).getDragLayout().close();
					((TabActivity) activity).setTabSelection(0);
					sendUserInfo(mUser);
				} else {
					Toast.makeText(activity,
							getResources().getString(R.string.please_open_device),
							Toast.LENGTH_LONG).show();
				}
			} else {
				if (!autoUser) {
					sendUserInfo(mUser);
				}
				BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
				((TabActivity) activity).getDragLayout().close();
				((TabActivity) activity).setTabSelection(0);

			}

		} else if (activity instanceof AddUserActivity) {
			final int deviceid = sharedPreferences.getInt(
					"DefaultDeviceid", -1);
			// With no default device saved, the user is sent to device scanning. This page closes,
			// and mUser's id is stored as both "DefaultUserid" and "SelectUser".
			if (deviceid == -1) {
				Log.i("userRecord", "status == 1======AddUserActivity..1");
				Intent intent = new Intent();
				intent.setClass(activity, DeviceScanIndexActivity.class);
				startActivity(intent);
				activity.finish();
				MyApp.setmUser(mUser);
				final SharedPreferences.Editor edit = sharedPreferences.edit();
				edit.putInt("DefaultUserid", mUser.getId());
				edit.commit();
				edit.putInt("SelectUser", mUser.getId());
				edit.commit();
			} else {
				Log.i("userRecord", "status == 1======AddUserActivity..其余");
				if (MyApp.mDevice.getDeviceType() == 2
						|| MyApp.mDevice.getDeviceType() == 8) {
					if (isClick) {
						sendUserInfo(mUser);
						Intent intent = new Intent();
						Bundle b = new Bundle();
						b.putSerializable("User", mUser);
						intent.putExtras(b);
						activity.setResult(1, intent);
						activity.onBackPressed();
					} else {
						Toast.makeText(activity,
								getResources().getString(R.string.please_open_device),
								Toast.LENGTH_LONG).show();
					}
				} else {
					if (!autoUser) {
						sendUserInfo(mUser);
					}
					Intent intent = new Intent();
					Bundle b = new Bundle();
					b.putSerializable("User", mUser);
					intent.putExtras(b);
					activity.setResult(1, intent);
					activity.onBackPressed();
				}

			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every branch hides the keyboard before opening its editor.
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (R.id.imgSelect == v.getId()) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			/*触发拍照选择事件*/

			final boolean writeStorage[] = {false};

			RxPermissions rxPermissions = new RxPermissions(activity);

			rxPermissions
					.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					.subscribe(new Consumer<Permission>() {
						@Override
						public void accept(Permission permission) throws Exception {
							if (permission.name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								writeStorage[0] = true;
							}
							if (permission.granted) {
								if (writeStorage[0]) {
									//创建临时图片保存路径
									try {
										final String status = Environment.getExternalStorageState();
										if (!status.equals(Environment.MEDIA_MOUNTED)) {
											Toast.makeText(activity, "SD卡不可用~", Toast.LENGTH_SHORT).show();
											return;
										}
										// The camera target is cache.jpg in a temp folder under
										// the app's external files dir, created when missing.
										String storage = activity.getExternalFilesDir(null).getPath() + "/DrarebexTmp";
										File path = new File(storage);
										if (!path.exists()) {
											path.mkdir();
										}
										File file = new File(path + "/cache.jpg");
										if (!file.exists()) {
											file.createNewFile();
										}

										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
											try {
												File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(activity, null);
												String rootDirectory = externalFilesDirs[0].getAbsolutePath();
												String appNameDirectory = file.getName();

												ContentValues values = new ContentValues();
												values.put(MediaStore.Images.Media.TITLE, "Title");
												values.put(MediaStore.Images.Media.DESCRIPTION, "From Camera");
												photoUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
											} catch (Exception e) {
												e.printStackTrace();
												ToastUtil.showToast(activity, getString(R.string.fail_create_file));
												return;
											}
										} else {
											photoUri = Uri.fromFile(file);
										}

									} catch (IOException e) {
										ToastUtil.showToast(activity, getString(R.string.fail_create_file));
										return;
									}

									//实例化SelectPicPopupWindow
									menuWindow = new SelectPicPopupWindow(activity, itemsOnClick);
									menuWindow.toggleBright();
									//显示窗口
									menuWindow.showAtLocation(activity.findViewById(R.id.imgSelect), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, Location.getNavigationBarHeight(activity)); //设置layout在PopupWindow中显示的位置
								}
							} else {
								if (permission.shouldShowRequestPermissionRationale) {
									ToastUtil.showToast(activity, getString(R.string.permissions_refuse));
								} else {
									ToastUtil.showToast(activity,getString(R.string.permissions_refuse));
								}
							}
						}
					});


		} else if (R.id.inputSexLayout == v.getId()) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// Each row passes the shared popup its own mode number (1 to 7), the view to fill and
			// mUser.
			PopWindow_Option.showPopWindow(pop, v, activity, inputSex,
					2, mUser);
		} else if (R.id.inputBirthdateLayout == v.getId()) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			PopWindow_Option
					.showPopWindow(pop, v, activity, this.inputBirthdate,
							1, mUser);
		} else if (R.id.inputHeightLayout == v.getId()) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			PopWindow_Option.showPopWindow(pop, v, activity, inputHeight,
					3, mUser);
		} else if (R.id.inputTarWeightLayout == v.getId()) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			PopWindow_Option
					.showPopWindow(pop, v, activity, inputTarWeight,
							4, mUser);
		} else if (R.id.inputLifeModeLayout == v.getId()) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			PopWindow_Option.showPopWindow(pop, v, activity, inputLifeMode,
					5, mUser);
		} else if (R.id.inputdueDateLayout == v.getId()) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			PopWindow_Option.showPopWindow(pop, v, activity, inputDueDate,
					6, mUser);
		} else if (R.id.inputUidLayout == v.getId()) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// Marks the user number as touched, so the save guard requires a connected device for
			// this edit.
			isChange = true;
			PopWindow_Option
					.showPopWindow(pop, v, activity, inputUid,
							7, mUser);

		} else if (R.id.deleBtn == v.getId()) {
			// delete user
			Log.i("delete", "MyApp.mUser=" + MyApp.mUser.getName()
					+ ",mUser=" + mUser.getName());
			new AlertDialog.Builder(getActivity())
					.setTitle("")
					.setIcon(null)
					.setCancelable(false)
					.setMessage("Are you sure you want to delete this user?")
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									// When the deleted user is the global current user, the
									// default user becomes current, and "SelectUser" is set to the
									// default id.
									if (MyApp.mUser.getId() == mUser.getId()) {
										SharedPreferences sharedPreferences = activity
												.getSharedPreferences("sp",
														Context.MODE_PRIVATE);
										int defaultUserid = sharedPreferences
												.getInt("DefaultUserid",
														-1);
										Log.i("delete", "defaultUserid="
												+ defaultUserid);
										Log.i("delete",
												"userInfoDAO.queryById(activity, defaultUserid)="
														+ userInfoDAO
														.queryById(
																activity,
																defaultUserid)
														.getName());
										MyApp.setmUser(userInfoDAO.queryById(
												activity, defaultUserid));
										SharedPreferences.Editor edit = sharedPreferences.edit();
										edit.putInt("SelectUser",
												defaultUserid);
										edit.commit();
									}

									// Removes the user row and, through the delete-record DAO, the
									// entries keyed by the same id. Then it returns to tab 0,
									// which assumes a TabActivity host.
									userInfoDAO
											.deleteById(activity, mUser.getId());

									DAOFactory.getDeleteRecordDAOInstance()
											.deleteById(activity, mUser.getId());

									BroadCast.Update(activity,
											"com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
									((TabActivity) activity).getDragLayout().close();
									((TabActivity) activity).setTabSelection(0);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();

								}
							}).create().show();
		}
	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			// The menu closes first; the camera writes to photoUri, and the gallery result arrives
			// in onActivityResult.
			menuWindow.dismiss();
			switch (v.getId()) {
				// 拍照
				case R.id.btn_take_photo:
					BitmapUtil.startCamearPicCut(activity, photoUri);
					break;
				// 从相册中选取
				case R.id.btn_pick_photo:
					BitmapUtil.CropPickImage(activity);

					break;
			}
		}

	};

	/**
	 * Delivered on the main thread; a ConnectEvet marks the device connected just as the connected
	 * broadcast does.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ConnectEvet evet) {
		isClick = true;
	}
}
