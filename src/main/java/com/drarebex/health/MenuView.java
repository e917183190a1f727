/*
 * Fills the side menu of a TabActivity. view must run first, because it stores the activity and
 * finds the expandable sections that the refresh methods use. It sets the icon on each menu row,
 * shows or hides the alarm and explanation rows by the type of MyApp.mDevice, and wires the
 * persons and devices sections. Those sections hold lists built from the user and device DAOs.
 * Picking an entry switches the tab, closes the drag layout and passes the item to the matching
 * fragment. NotiUserListView and NotiDeviceListView rebuild those lists and can be called again to
 * refresh them.
 */
package com.drarebex.health;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarebex.health.adapter.DeviceListAdapter;
import com.drarebex.health.adapter.UserListAdapter;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.Ble_DeviceDAO;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_InfoDAO;
import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.relative.ExpandableLayout;
import com.util.Bitmap.BitmapUtil;
import com.util.dip2px.DensityUtil;

import java.util.List;

public class MenuView {
	/**
	 * Cast from the Activity given to view; every other method here reads it, so view has to be
	 * called before them.
	 */
	private TabActivity activity;
	private User_InfoDAO userInfoDAO = DAOFactory.getUserInfoDAOInstance();
	private Ble_DeviceDAO bleDeviceDAO = DAOFactory.getBleDeviceDAOInstance();
	private UserListAdapter userAdapter;
	private DeviceListAdapter deviceAdapter;
	private ExpandableLayout personsManagement, devicesManagement,unitManagement;
	private UserInfo appInfo;
	private ListView userListView,deviceListView;
	
	public void view(Activity activity) {
		// Passing any Activity that is not a TabActivity throws ClassCastException here.
		this.activity = (TabActivity) activity;
		// Icon bounds are given in dp and converted to pixels for the screen density: 25 dp for
		// drawablePadding_h and 21 dp for drawablePadding_v. Both go to SetBound for every row
		// icon.
		int drawablePadding_h = DensityUtil.dip2px(this.activity, 25);
		int drawablePadding_v = DensityUtil.dip2px(this.activity, 21);
		((TextView) this.activity.findViewById(R.id.homeTv)).setCompoundDrawables(
				BitmapUtil.SetBound(this.activity.getResources().getDrawable(R.mipmap.icon_home), 0, 0,
						drawablePadding_h, drawablePadding_v),
				null, null, null);
		((TextView) this.activity.findViewById(R.id.personsTv)).setCompoundDrawables(
				BitmapUtil.SetBound(this.activity.getResources().getDrawable(R.mipmap.icon_persons), 0, 0,
						drawablePadding_h, drawablePadding_v),
				null, null, null);
		((TextView) this.activity.findViewById(R.id.deviceTv)).setCompoundDrawables(
				BitmapUtil.SetBound(this.activity.getResources().getDrawable(R.mipmap.icon_devices), 0, 0,
						drawablePadding_h, drawablePadding_v),
				null, null, null);
		((TextView) this.activity.findViewById(R.id.alarmTv)).setCompoundDrawables(
				BitmapUtil.SetBound(this.activity.getResources().getDrawable(R.mipmap.icon_alarm), 0, 0,
						drawablePadding_h, drawablePadding_v),
				null, null, null);
		((TextView) this.activity.findViewById(R.id.explanationTv)).setCompoundDrawables(
				BitmapUtil.SetBound(this.activity.getResources().getDrawable(R.mipmap.icon_star), 0, 0,
						drawablePadding_h, drawablePadding_v),
				null, null, null);
		// The alarm row is shown only when the current device has type 6; with no device, or any
		// other type, it is hidden.
		if (MyApp.mDevice != null) {
			if(MyApp.mDevice.getDeviceType()==6){
				this.activity.findViewById(R.id.alarmBtn).setVisibility(View.VISIBLE);
				((TextView) this.activity.findViewById(R.id.alarmTv)).setCompoundDrawables(
						BitmapUtil.SetBound(this.activity.getResources().getDrawable(R.mipmap.icon_alarm), 0, 0,
								drawablePadding_h, drawablePadding_v),
						null, null, null);
			}else{
				this.activity.findViewById(R.id.alarmBtn).setVisibility(View.GONE);
			}
		} else {
			this.activity.findViewById(R.id.alarmBtn).setVisibility(View.GONE);
		}
		// The explanation row is hidden only when no device is set. For device type 2 the star
		// icon is also applied again.
		if (MyApp.mDevice != null) {
			if(MyApp.mDevice.getDeviceType()==2){
				this.activity.findViewById(R.id.explanationBtn).setVisibility(View.VISIBLE);
				((TextView) this.activity.findViewById(R.id.explanationTv)).setCompoundDrawables(
						BitmapUtil.SetBound(this.activity.getResources().getDrawable(R.mipmap.icon_star), 0, 0,
								drawablePadding_h, drawablePadding_v),
						null, null, null);
			}else{
				this.activity.findViewById(R.id.explanationBtn).setVisibility(View.VISIBLE);
			}
		} else {
			this.activity.findViewById(R.id.explanationBtn).setVisibility(View.GONE);
		}

		((TextView) this.activity.findViewById(R.id.settingTv)).setCompoundDrawables(
				BitmapUtil.SetBound(this.activity.getResources().getDrawable(R.mipmap.icon_setting), 0, 0,
						drawablePadding_h, drawablePadding_v),
				null, null, null);
		
		// Both sections share this listener. It finds the child tagged "ExpandImage" and plays
		// point_push_in when the section opens and point_push_out when it closes, so each section
		// must contain a view with that tag.
		ExpandableLayout.OnExpandListener expandListener = new ExpandableLayout.OnExpandListener() {
			@Override
			public void OnExpandListener(ViewGroup group,boolean open) {
				if (open) {
					Animation mAnim = AnimationUtils.loadAnimation(MenuView.this.activity.getApplicationContext(),
							R.anim.point_push_in);
					group.findViewWithTag("ExpandImage").startAnimation(mAnim);
				} else {
					Animation mAnim = AnimationUtils.loadAnimation(MenuView.this.activity.getApplicationContext(),
							R.anim.point_push_out);
					group.findViewWithTag("ExpandImage").startAnimation(mAnim);
				}
			}
		};

		// 管理人员
		personsManagement = (ExpandableLayout) this.activity.findViewById(R.id.personsManagement);
		devicesManagement = (ExpandableLayout) this.activity.findViewById(R.id.devicesManagement);
		// Each row button toggles its section through the expand listener that the layout itself
		// provides.
		this.activity.findViewById(R.id.personsBtn).setOnClickListener(personsManagement.getExpandListener());
		this.activity.findViewById(R.id.devicesBtn).setOnClickListener(devicesManagement.getExpandListener());
		personsManagement.setOnExpandListener(expandListener);
		devicesManagement.setOnExpandListener(expandListener);
		userListView = (ListView) this.activity.findViewById(R.id.userList);
		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Switches to tab 1, closes the drag layout, then hands the chosen user to the
				// fragment from getUserFragment.
				MenuView.this.activity.setTabSelection(1);
				MenuView.this.activity.getDragLayout().close();
				UserInfo info = userAdapter.getItem(position);
				MenuView.this.activity.getUserFragment().setUser(info);
			}
		});
		deviceListView = (ListView) this.activity.findViewById(R.id.deviceList);
		deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BleDevice device = deviceAdapter.getItem(position);
				// An entry with id -1 opens DeviceScanIndexActivity instead of selecting a device
				// on tab 2.
				if(device.getId()==-1){
					Intent intent = new Intent();
					intent.setClass(MenuView.this.activity, DeviceScanIndexActivity.class);
					MenuView.this.activity.startActivity(intent);
				}else{
					MenuView.this.activity.setTabSelection(2);
					MenuView.this.activity.getDragLayout().close();
					MenuView.this.activity.getDeviceFragment().setBleDevice(device);
				}
			}
		});
		// The lists are filled once here; later refreshes call the same methods again.
		NotiUserListView();
		NotiDeviceListView();
	}

	public void NotiUserListView() {
		SharedPreferences sp = activity.getSharedPreferences("sp", Context.MODE_PRIVATE);
		// With no stored default user this is -1. If the query then yields null, the head icon and
		// name keep their current values.
		int defaultUserid = sp.getInt("DefaultUserid", -1);
		appInfo = userInfoDAO.queryById(activity, defaultUserid);
		ImageView headImage = (ImageView) activity.findViewById(R.id.userIcon);
		if(appInfo != null){
			// The path is the files directory, then "/img", then the stored icon name. decodeFile
			// returns null for a missing file, and in that case the icon is left unchanged.
			Bitmap bitmap = BitmapFactory.decodeFile(activity.getFilesDir().getPath() + "/img" + appInfo.getHeadIcon());
			if(bitmap!=null){
				headImage.setImageBitmap(BitmapUtil.ToRoundBitmap(bitmap));
			}
		}
		TextView userName = (TextView) activity.findViewById(R.id.userName);
		if (appInfo != null && appInfo.getName() != null) {
			userName.setText(appInfo.getName());
		}
		List<UserInfo> userList = userInfoDAO.queryAll(activity);
		// An empty UserInfo is appended as an extra row while there are fewer than 12 users.
		// Example: 3 users give 4 rows, and 12 users give 12 rows.
		if (userList.size() < 12) {
			userList.add(new UserInfo());
		}
		userListView = (ListView) activity.findViewById(R.id.userList);
		ViewGroup.LayoutParams lp = userListView.getLayoutParams();
		// The list height is fixed to 35 dp per row, so it fits every row. Example: 4 rows make it
		// 140 dp, converted to pixels.
		lp.height = userList.size() * DensityUtil.dip2px(activity, 35);
		userListView.setLayoutParams(lp);
		// Every refresh collapses the persons section.
		personsManagement.ExpandClose();
		// A new adapter is built on each call; the item click listener reads the current
		// userAdapter field, so it always sees the latest list.
		userAdapter = new UserListAdapter(activity, userList);
		userListView.setAdapter(userAdapter);
	}

	/**
	 * Updates only the header image and name from the given user; it leaves the list and the
	 * stored default id untouched.
	 */
	public void NotiUserListView(UserInfo info) {
		this.appInfo = info;
		ImageView headImage = (ImageView) activity.findViewById(R.id.userIcon);
		if(appInfo != null){
			headImage.setImageBitmap(
					BitmapUtil.ToRoundBitmap(BitmapFactory.decodeFile(activity.getFilesDir().getPath() + "/img" + appInfo.getHeadIcon())));
		}
		TextView userName = (TextView) activity.findViewById(R.id.userName);
		userName.setText(appInfo.getName());
	}

	public void NotiDeviceListView() {
		int drawablePadding_h = DensityUtil.dip2px(activity, 25);
		int drawablePadding_v = DensityUtil.dip2px(activity, 21);
		// Repeats the explanation-row rule from view, so a refresh after the device changes
		// updates that row too.
		if(MyApp.mDevice != null){
			if(MyApp.mDevice.getDeviceType()==2){
				activity.findViewById(R.id.explanationBtn).setVisibility(View.VISIBLE);
				((TextView) this.activity.findViewById(R.id.explanationTv)).setCompoundDrawables(
						BitmapUtil.SetBound(activity.getResources().getDrawable(R.mipmap.icon_star), 0, 0,
								drawablePadding_h, drawablePadding_v),
						null, null, null);
			}else{
				activity.findViewById(R.id.explanationBtn).setVisibility(View.VISIBLE);
			}
		}else{
			activity.findViewById(R.id.explanationBtn).setVisibility(View.GONE);
		}
		List<BleDevice> deviceList = bleDeviceDAO.queryAll(activity);
		// An empty device list gets one blank BleDevice, so the section still shows a single row.
		if (deviceList.size() == 0) {
			deviceList.add(new BleDevice());
		}
		deviceListView = (ListView) activity.findViewById(R.id.deviceList);
		ViewGroup.LayoutParams lp2 = deviceListView.getLayoutParams();
		// The list height is fixed to 50 dp per row. Example: 2 devices make it 100 dp, converted
		// to pixels.
		lp2.height = deviceList.size() * DensityUtil.dip2px(activity, 50);
		deviceListView.setLayoutParams(lp2);
		devicesManagement.ExpandClose();
		deviceAdapter = new DeviceListAdapter(activity, deviceList);
		// The device click listener reads this new adapter through the deviceAdapter field.
		deviceListView.setAdapter(deviceAdapter);
	}
}
