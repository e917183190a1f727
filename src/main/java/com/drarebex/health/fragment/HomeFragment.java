/*
 * Runs the main measuring screen: a user gallery in an expandable panel, a four-tab content area
 * whose fragments depend on the connected scale's device type, and a toolbar whose buttons change
 * with the tab. Scale frames arrive as hyphen-separated hex strings through the registered
 * broadcast receiver, or as EventBus events, and are routed by isAutoUser. In auto mode
 * autoSelectUser matches a stable weight against stored users and either picks one or opens the
 * panel; in manual mode prepareSendOrder sends the chosen user's profile once per weigh-in.
 * userView makes a user current and stores the choice, and sendUserInfo writes that profile to the
 * scale. The flags isSeed, stabilizeWeight, sendUserInfoOne and isMeasure are shared by these
 * paths and reset on connect, disconnect and user changes; the receiver and shake listener live
 * from onResume to onPause, and EventBus from onCreateView to onDestroyView.
 */
package com.drarebex.health.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.drarebex.health.AddUserActivity;
import com.drarebex.health.CurveLimitActivity;
import com.drarebex.health.HeartRateActivity;
import com.drarebex.health.R;
import com.drarebex.health.TabActivity;
import com.drarebex.health.adapter.UserGalleryAdapter;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.ble.command.Command;
import com.drarebex.health.ble.command.DivisionUtil;
import com.drarebex.health.ble.command.TempWeightData;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_InfoDAO;
import com.drarebex.health.dao.User_RecordDAO;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.event.BroadCastEvent;
import com.drarebex.health.event.FatCloudEvent;
import com.drarebex.health.fragment.BodyCompositionFragment.Foreign.BodyCompositionTabCurveFragment;
import com.drarebex.health.fragment.BodyCompositionFragment.Foreign.BodyCompositionTabHisFragment;
import com.drarebex.health.fragment.BodyCompositionFragment.Foreign.BodyCompositionTabHomeFragment;
import com.drarebex.health.fragment.BodyCompositionFragment.Foreign.BodyCompositionTabReportFragment;
import com.drarebex.health.fragment.FatWeightFragment.Foreign.FatWeightReportFragment;
import com.drarebex.health.fragment.FatWeightFragment.Foreign.FatWeightTabCurveFragment;
import com.drarebex.health.fragment.FatWeightFragment.Foreign.FatWeightTabHisFragment;
import com.drarebex.health.fragment.FatWeightFragment.Foreign.FatWeightTabHomeFragment;
import com.drarebex.health.fragment.HeartFatWeightFragment.Foreign.HeartFatWeightReportFragment;
import com.drarebex.health.fragment.HeartFatWeightFragment.Foreign.HeartFatWeightTabCurveFragment;
import com.drarebex.health.fragment.HeartFatWeightFragment.Foreign.HeartFatWeightTabHisFragment;
import com.drarebex.health.fragment.HeartFatWeightFragment.Foreign.HeartFatWeightTabHomeFragment;
import com.drarebex.health.fragment.WeightFragment.WeightTabCurveFragment;
import com.drarebex.health.fragment.WeightFragment.WeightTabHisFragment;
import com.drarebex.health.fragment.WeightFragment.WeightTabHomeFragment;
import com.drarebex.health.fragment.WeightFragment.WeightTabReportFragment;
import com.drarebex.health.relative.AppsLocalConfig;
import com.drarebex.health.relative.ExpandableLayout;
import com.drarebex.health.relative.GalleryView;
import com.drarebex.health.service.BluetoothBuffer;
import com.drarebex.health.service.BroadCast;
import com.drarebex.health.service.BroadCastDataBean;
import com.drarebex.health.utils.BleLog;
import com.sensun.baseutil.TipViewManager;
import com.sensun.baseutil.tipview.ui.TipView;
import com.util.Bitmap.BitmapUtil;
import com.util.Shake.ShakeListener;
import com.util.dip2px.DensityUtil;
import com.util.share.ShareUtil;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own View.OnClickListener, so onClick dispatches every tab, toolbar and gallery-arrow
 * button by view id.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "HomeFragment";
    /**
     * Bundle key for the saved tab index, read back in onCreateView when the fragment is
     * recreated.
     */
    private static final String PRV_SELINDEX = "PREV_SELINDEX";
    /**
     * Tags under which tab fragments are added, in setTabSelection index order 0 to 3, so
     * onCreateView can find the same fragments again after recreation.
     */
    private final static String[] FRAGMENT_TAG = {"tabHomefrag", "tabReportfrag", "tabCurvefrag", "tabHisfrag", "curveLimitFrag"};
    /**
     * Static flag: while true, the next onResume makes the first stored user current and clears
     * it, but only if at least one user exists.
     */
    public static boolean IS_FIRST;
    /**
     * Record that userView builds from a held reading when no scale is connected; it is passed in
     * a bundle with the disconnected-save broadcast.
     */
    private static UserRecord userIB;
    private BigDecimal bmi;
    /**
     * Snapshot of isAutoUser taken once in onCreateView; onEvent reads this copy, while the other
     * paths call isAutoUser afresh each time.
     */
    boolean autoUser;
    private int selindex = 0;
    /**
     * The four tab fragments; only tabHomeFragment survives a tab switch, because hideFragments
     * removes and nulls the other three on every call.
     */
    private Fragment tabReportFragment;
    private Fragment tabCurveFragment;
    private Fragment tabHomeFragment;
    private Fragment tabHisFragment;
    private View homeLayout;
    private ImageView iv_heart;
    private CheckedTextView home_image, report_image, curve_image, his_image;
    private LinearLayout titlebar;
    private TextView userName;
    private GalleryView galleryListView;
    private ImageView iv_delete;
    private ExpandableLayout userExL;
    private UserGalleryAdapter userGalleryAdapter;
    private List<UserInfo> userList;
    private ProgressDialog dialog;
    /**
     * Request codes: GPS_REQUEST_CODE for the location settings screen, REQUEST_BLE_SETTINGS for
     * the enable-Bluetooth prompt, REQUEST_FINE_LOCATION for the coarse location permission
     * request.
     */
    private final int GPS_REQUEST_CODE = 10;
    private final int REQUEST_BLE_SETTINGS = 4;
    private final int REQUEST_FINE_LOCATION = 1;
    private Activity activity;
    /**
     * Receives the user picked in the gallery; set through setUserChangeListener and may stay
     * null.
     */
    public OnUserListener mUserListener = null;
    private FragmentManager fragmentManager;
    /**
     * Weight tolerance for matching users, read from the NearWeight3 preference in initData with 2
     * as default; onBroadMsg uses this field, while the other matching paths read the preference
     * again each time.
     */
    int nearWeight = 0;
    /**
     * Kg and lb of the last stable reading on the default device path; userView puts it into the
     * disconnected-save record.
     */
    private CountWeight countWeight;
    private ShakeListener mShakeListener = null;
    /**
     * Shake callback instance reused each time onResume creates a new ShakeListener.
     */
    private ShakeLitener mshakelisten = new ShakeLitener();
    SharedPreferences sharedPreferences;
    /**
     * isSendFat makes onEvent send the profile at most once per weigh-in; a zero temporary weight
     * clears it again.
     */
    boolean isSend, isSendFat;
    private User_InfoDAO userInfoDAO = DAOFactory.getUserInfoDAOInstance();
    private User_RecordDAO userRecordDAO = DAOFactory.getUserRecordDAOInstance();
    /**
     * Last stable raw weight in tenths, for example 700 for 70.0 kg, or -1 when none is held. It
     * lets the frame handlers ignore repeats of the same reading and tells autoSelectUser that a
     * weigh-in was already handled.
     */
    private int stabilizeWeight = -1;
    /**
     * isSeed is true once the profile has been written; sendUserInfo does nothing while it is set,
     * so every path that must resend clears it first. isSendUserinfo_comein is set by a user-data
     * change and cleared when a record is saved.
     */
    private boolean isSeed = false, isSendUserinfo_comein;
    /**
     * Held stable reading in kg and lb, -1 when none; set on the default device path and consumed
     * by userView when the scale is disconnected.
     */
    private float tempKgWeight = -1;
    private float tempLbWeight = -1;
    /**
     * Delete-mode toggle of the history tab, flipped by the delete button and reset when a
     * deletion succeeds.
     */
    private boolean isdelete = false;
    /**
     * Holds the Bluetooth and location banners built in initTipView; onResume expects it to exist.
     */
    TipViewManager tipViewManager;
    @BindView(R.id.ll_layout)
    LinearLayout llLayout;
    @BindView(R.id.tab_content)
    FrameLayout tabContent;

    /**
     * One-shot guards for prepareSendOrder: sendUserInfoOne covers FF-A5 frames and
     * sendWeightUserInfoOne covers FF-AA frames. A zero reading, a connect, a disconnect or a user
     * change re-arms them.
     */
    private boolean sendUserInfoOne, sendWeightUserInfoOne;
    /**
     * Set when scale data arrives and cleared on disconnect; the sync button starts a sync only
     * while it is true.
     */
    private boolean isClick;
    /**
     * Counts E2 frames since the last A0 frame in prepareSendOrder; once it passes 28 the
     * measurement is treated as over.
     */
    private int measure_receive = 0;
    ImageView leftView;
    ImageView rightView;
    Unbinder unbinder;
    /**
     * isMeasure is true while manual mode sees a weighing in progress; onExpandClick then refuses
     * to open the user panel.
     */
    private boolean islockMeasure, isMeasure;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == 1) {
            userList = userInfoDAO.queryAll(activity);
            userGalleryAdapter.setmData(userList);
            Bundle b = data.getExtras();
            UserInfo user = (UserInfo) b.getSerializable("User");
            if (user != null) {
                MyApp.setmUser(user);
            }
            SharedPreferences sp = activity.getSharedPreferences("sp", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("SelectUser", user.getId());
            editor.commit();
            // A stable reading is already held, so the new user's profile is written to the scale
            // at once instead of waiting for the next reading.
            if (stabilizeWeight != -1) {
                Log.i("ib体重", "发送用户信息");
                sendUserInfo();
            }
            if (userExL.isExpand()) {
                userExL.ExpandClose();
            }
            userName.setText(user.getName());
            // Broadcasts the user selection and a data notification so other listeners refresh,
            // then updates the side menu's user list.
            BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");

            BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_DATA_NOTI");

            ((TabActivity) (activity)).getMenuView().NotiUserListView();

        }

    }

    /**
     * Asks for coarse location only on API 23 and above and only when it is not yet granted; the
     * answer comes back with request code 1.
     */
    private void mayRequestLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(activity, Manifest.permission
                .ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(
                    activity, Manifest.permission.ACCESS_COARSE_LOCATION);
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission
                    .ACCESS_COARSE_LOCATION}, REQUEST_FINE_LOCATION);
        }
    }

    /**
     * Triggers the location permission request when Bluetooth is on; it returns false in every
     * case, and onResume does not use the result.
     */
    private boolean isPrepare() {
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            mayRequestLocation();
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeLayout = inflater.inflate(R.layout.layout_home, container, false);
        activity = getActivity();
        sharedPreferences = activity.getSharedPreferences("sp", Context.MODE_PRIVATE);
        autoUser = isAutoUser();
        if (fragmentManager == null) {
            fragmentManager = getFragmentManager();
        }
        // After recreation the fragment manager still holds the old tab fragments; they are looked
        // up by tag and hidden or removed before init builds the UI, so no stale tab stays on
        // screen.
        if (savedInstanceState != null) {
            selindex = savedInstanceState.getInt(PRV_SELINDEX, selindex);
            tabHomeFragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG[0]);
            tabReportFragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG[1]);
            tabCurveFragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG[2]);
            tabHisFragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG[3]);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            hideFragments(fragmentTransaction);
            fragmentTransaction.commit();
        }
        // init must run before setTabSelection and initData because it binds userExL, titlebar,
        // userName and the gallery, which later code and the receiver use.
        init();
        // Opens the home tab on every creation.
        setTabSelection(0);
        // Registered here and unregistered in onDestroyView, so onEvent and onBroadMsg receive
        // events for the lifetime of the view.
        EventBus.getDefault().register(this);
        initData();
        // ButterKnife binds llLayout and tabContent only now, after init, so nothing in init can
        // rely on those two fields.
        unbinder = ButterKnife.bind(this, homeLayout);
        return homeLayout;
    }

    /**
     * getFloat throws when NearWeight3 was stored with another type, and the catch falls back to
     * 2. The float is truncated, so a stored 2.9 becomes 2.
     */
    private void initData() {

        SharedPreferences sharedPreferences = activity.getSharedPreferences("sp", Context.MODE_PRIVATE);
        try {
            nearWeight = (int) sharedPreferences.getFloat("NearWeight3", 2);
        } catch (Exception e) {
            e.printStackTrace();
            nearWeight = 2;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTipView();

    }

    /**
     * Registers each banner under the broadcast action that signals its condition; onTipStatus
     * shows or hides the banner from the current state, and onClick opens the system screen that
     * changes it.
     */
    private void initTipView() {
        tipViewManager = TipViewManager.newInstance(activity).
                buildTip(BluetoothAdapter.ACTION_STATE_CHANGED, "Bluetooth adapter is disabled.", new TipView.OnTipViewListener() {
                    @Override
                    public void onClick(TipView v) {
                        // The result comes back with REQUEST_BLE_SETTINGS, which onActivityResult
                        // does not act on.
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_BLE_SETTINGS);
                    }

                    @Override
                    public void onTipStatus(TipView t) {
                        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                            t.dismiss();
                        } else {
                            t.show();
                        }
                    }
                });
        tipViewManager.buildTip(LocationManager.PROVIDERS_CHANGED_ACTION, "Location Service is disabled.", new TipView.OnTipViewListener() {
                    @Override
                    public void onClick(TipView v) {
                        startActivityForResult(new
                                Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), GPS_REQUEST_CODE);
                    }

                    @Override
                    public void onTipStatus(TipView t) {
                        Log.i(TAG, "checkGPSIsOpen");
                        if
                                (checkGPSIsOpen()) {
                            t.dismiss();
                        } else {
                            t.show();
                        }
                    }
                }

        );
        // Places both banners at the top of the ll_layout container.
        tipViewManager.attachToLayoutHead(R.id.ll_layout);
    }

    /**
     * Location counts as available when either the GPS or the network provider is enabled.
     */
    private boolean checkGPSIsOpen() {
        LocationManager locationManager = (LocationManager) this.getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetWorkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return isGpsProviderEnabled || isNetWorkProviderEnabled;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Asks the Bluetooth service, when it has been started, to keep its scale connection and
        // scanning going.
        if (MyApp.mBluetoothLeService != null) {
            MyApp.mBluetoothLeService.keepScaleAndScan();
        }

        // The location banner is refreshed only on API 23 and above; on older versions it keeps
        // whatever state it had.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TipView tipView = tipViewManager.getTipView(LocationManager.PROVIDERS_CHANGED_ACTION);
            if (!checkGPSIsOpen()) {
                tipView.show();
            } else {
                tipView.dismiss();
            }
        }

        TipView tipView = tipViewManager.getTipView(BluetoothAdapter.ACTION_STATE_CHANGED);
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            tipView.show();
        } else {
            tipView.dismiss();
        }
        // May show the runtime location permission prompt.
        isPrepare();

        // This local copy shadows the field; the shake listener is started only for manual user
        // selection.
        boolean autoUser = isAutoUser();
        if (!autoUser) {
            mShakeListener = new ShakeListener(activity);
            mShakeListener.setOnShakeListener(mshakelisten);
            mShakeListener.start();

        }

        // Runs once after IS_FIRST is set; it stays set when no users exist, so a later onResume
        // tries again.
        if (IS_FIRST) {
            List<UserInfo> mData = userInfoDAO.queryAll(activity);
            if (mData != null && mData.size() > 0 && mData.get(0) != null) {
                MyApp.setmUser(mData.get(0));
                userName.setText(MyApp.mUser.getName());
                IS_FIRST = false;
            }
        }

        // With the service present, manual mode lets the user open the panel; in auto mode, a
        // service connection state of 2 closes the panel and locks it so the scale reading drives
        // the selection. Without a service the panel stays usable.
        if (MyApp.mBluetoothLeService != null) {
            if (!autoUser) {
                userExL.setIsClick(true);
                titlebar.setOnClickListener(onExpandClick);
            } else {
                if (MyApp.mBluetoothLeService.mConnectionState == 2) {
                    if (userExL.isExpand()) {
                        userExL.ExpandClose();
                        userExL.setIsClick(false);
                    }
                }
            }
        } else {
            userExL.setIsClick(true);
            titlebar.setOnClickListener(onExpandClick);
        }
        // Registered with BroadCast.RECEIVER_PERMISSION so only senders holding that permission
        // reach the receiver; onPause unregisters it, so no scale data is handled while paused.
        activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), BroadCast.RECEIVER_PERMISSION, null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    private void refresh() {
        if (MyApp.mUser != null) {
            userName.setText(MyApp.mUser.getName());
            Log.d(TAG, "refresh: " + MyApp.mUser.getName());
        }

    }

    /**
     * Device types 2, 3, 4, 8 and 9 always use manual selection, whatever the preference says; for
     * any other type, or with no device, the AutoUser preference decides and defaults to true.
     */
    private boolean isAutoUser() {
        SharedPreferences sp = activity.getSharedPreferences("sp", Context.MODE_PRIVATE);
        if (MyApp.mDevice != null && (MyApp.mDevice.getDeviceType() == 8 ||
                MyApp.mDevice.getDeviceType() == 2 || MyApp.mDevice.getDeviceType() == 4
                || MyApp.mDevice.getDeviceType() == 3 || MyApp.mDevice.getDeviceType() == 9)) {
            return false;
        }
        boolean autoUser = sp.getBoolean("AutoUser", true);
        return autoUser;
    }

    /**
     * Lists every action the receiver branches on; an action missing from this filter would never
     * reach onReceive.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DATA_NOTI");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SAVE_RECORD");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DEVICE_NOTI");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DELETEHIS_SUCCESS");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_HISSYNC_SUCCESS");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");
        return intentFilter;
    }

    @Override
    public void onPause() {
        super.onPause();
        // stop whichever shake listener onResume started
        if (mShakeListener != null) {
            mShakeListener.stop();
            mShakeListener = null;
        }

        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws, so the two calls must stay balanced.
        activity.unregisterReceiver(mGattUpdateReceiver);

    }

    /**
     * Looks up the views, sizes the four tab icons to 30 dp squares, wires the buttons to onClick,
     * and sets up the gallery and the expandable panel. It ends with NotiUserChange so the gallery
     * and the user name are filled before the first tab is shown.
     */
    private void init() {
        int width = DensityUtil.dip2px(activity, 30);
        int height = DensityUtil.dip2px(activity, 30);


        home_image = (CheckedTextView) homeLayout.findViewById(R.id.home_image);
        report_image = (CheckedTextView) homeLayout.findViewById(R.id.report_image);
        curve_image = (CheckedTextView) homeLayout.findViewById(R.id.curve_image);
        his_image = (CheckedTextView) homeLayout.findViewById(R.id.his_image);
        iv_heart = (ImageView) homeLayout.findViewById(R.id.onHeart);
        Drawable home_drawable = getResources().getDrawable(R.drawable.tab_check_select1);
        home_drawable = BitmapUtil.SetBound(home_drawable, 0, 0, width, height);
        home_image.setCompoundDrawables(null, home_drawable, null, null);
        Drawable report_drawable = getResources().getDrawable(R.drawable.tab_check_select2);
        report_drawable = BitmapUtil.SetBound(report_drawable, 0, 0, width, height);
        report_image.setCompoundDrawables(null, report_drawable, null, null);
        Drawable curve_drawable = getResources().getDrawable(R.drawable.tab_check_select3);
        curve_drawable = BitmapUtil.SetBound(curve_drawable, 0, 0, width, height);
        curve_image.setCompoundDrawables(null, curve_drawable, null, null);
        Drawable his_drawable = getResources().getDrawable(R.drawable.tab_check_select4);
        his_drawable = BitmapUtil.SetBound(his_drawable, 0, 0, width, height);
        his_image.setCompoundDrawables(null, his_drawable, null, null);


        // The heart-rate button shows only for device type 3; with no device its layout visibility
        // is left as it is.
        if (MyApp.mDevice != null) {
            if (MyApp.mDevice.getDeviceType() == 3) {
                iv_heart.setVisibility(View.VISIBLE);
            } else {
                iv_heart.setVisibility(View.GONE);
            }
        }

        homeLayout.findViewById(R.id.home_layout).setOnClickListener(this);
        homeLayout.findViewById(R.id.report_layout).setOnClickListener(this);
        homeLayout.findViewById(R.id.curve_layout).setOnClickListener(this);
        homeLayout.findViewById(R.id.his_layout).setOnClickListener(this);
        homeLayout.findViewById(R.id.onBack).setOnClickListener(this);
        homeLayout.findViewById(R.id.galleryLeft).setOnClickListener(this);
        homeLayout.findViewById(R.id.galleryRight).setOnClickListener(this);
        homeLayout.findViewById(R.id.onAdd).setOnClickListener(this);
        homeLayout.findViewById(R.id.onShare).setOnClickListener(this);
        homeLayout.findViewById(R.id.onDelete).setOnClickListener(this);
        homeLayout.findViewById(R.id.onHeart).setOnClickListener(this);
        homeLayout.findViewById(R.id.onSynch).setOnClickListener(this);
        userName = (TextView) homeLayout.findViewById(R.id.userName);
        iv_delete = (ImageView) homeLayout.findViewById(R.id.onDelete);
        galleryListView = (GalleryView) homeLayout.findViewById(R.id.galleryListView);
        galleryListView.setmMenu(((TabActivity) activity).getDragLayout());
        leftView = (ImageView) homeLayout.findViewById(R.id.galleryLeft);
        rightView = (ImageView) homeLayout.findViewById(R.id.galleryRight);
        userExL = (ExpandableLayout) homeLayout.findViewById(R.id.expandLayout);
        // Plays the push-in animation on the arrow image when the panel opens and the push-out one
        // when it closes.
        userExL.setOnExpandListener(new ExpandableLayout.OnExpandListener() {

            @Override
            public void OnExpandListener(ViewGroup view, boolean bIsExpand) {
                if (bIsExpand) {
                    homeLayout.findViewById(R.id.userExpandImage).startAnimation(
                            AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.expand_push_in));
                } else {
                    homeLayout.findViewById(R.id.userExpandImage).startAnimation(
                            AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.expand_push_out));
                }
            }
        });
        userGalleryAdapter = new UserGalleryAdapter(activity);
        galleryListView.setAdapter(userGalleryAdapter);
        galleryListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Highlights the selected user and shows the scroll arrows only where more users
            // exist: the left arrow hides when the selection is the first visible item, the right
            // one when it is the last, and both hide when only one item is visible.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                userGalleryAdapter.SetItem(position);

                if (galleryListView.getFirstVisiblePosition() == galleryListView
                        .getLastVisiblePosition()) {
                    leftView.setVisibility(View.GONE);
                    rightView.setVisibility(View.GONE);
                } else if (galleryListView.getFirstVisiblePosition() == position) {
                    leftView.setVisibility(View.GONE);
                    rightView.setVisibility(View.VISIBLE);
                } else if (galleryListView.getLastVisiblePosition() == position) {
                    leftView.setVisibility(View.VISIBLE);
                    rightView.setVisibility(View.GONE);
                } else {
                    leftView.setVisibility(View.VISIBLE);
                    rightView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        galleryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                UserInfo user = userGalleryAdapter.getItem(position);
                userView(user);
                if (mUserListener != null) {
                    mUserListener.OnUserChange(user);
                }
            }
        });

        titlebar = (LinearLayout) homeLayout.findViewById(R.id.titlebar);
        // The title bar toggles the panel through onExpandClick; onResume and the receiver bind it
        // again when they re-enable panel clicks.
        titlebar.setOnClickListener(onExpandClick);
        NotiUserChange();

    }

    /**
     * Reloads all users into the gallery; when no user is current yet, the first stored one is
     * adopted. Before init has created the adapter it returns after the reload.
     */
    private void NotiUserChange() {
        userList = userInfoDAO.queryAll(activity);
        if (userGalleryAdapter == null) {
            return;
        }
        userGalleryAdapter.setmData(userList);

        if (MyApp.mUser == null && userList != null && !userList.isEmpty() && userList.get(0) != null) {
            MyApp.setmUser(userList.get(0));

        }
        if (MyApp.mUser != null) {
            userName.setText(MyApp.mUser.getName());
        }

    }

    /**
     * While manual mode has a weighing in progress the panel cannot be opened, so the user cannot
     * be switched from it mid-measurement; otherwise each click opens or closes it.
     */
    private View.OnClickListener onExpandClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean autoUser = isAutoUser();
            if (isMeasure && !autoUser) {
                Toast.makeText(activity, activity.getString(R.string.no_click), Toast.LENGTH_SHORT).show();
            } else {
                if (!userExL.isExpand()) {
                    userExL.ExpandOpen();
                } else {
                    userExL.ExpandClose();
                }
            }
        }
    };

    /**
     * Makes the user current and stores the choice. When disconnected, a held reading (kept by
     * autoSelectUser) becomes a record broadcast for saving (types 1 and 5 only); otherwise the
     * profile is re-sent to the scale.
     */
    private void userView(UserInfo user) {
        // Id -1 marks the entry that starts AddUserActivity; its result returns to
        // onActivityResult with request code 2.
        if (user.getId() == -1) {
            Intent intent = new Intent();
            intent.setClass(activity, AddUserActivity.class);
            startActivityForResult(intent, 2);
        } else {
            userName.setText(user.getName());
            MyApp.setmUser(user);
            Log.e("userView", new Gson().toJson(MyApp.mUser) + "   HomeFragment");
            SharedPreferences sp = activity.getSharedPreferences("sp", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sp.edit();
            // Stores the chosen id under SelectUser in the sp preferences, the same key
            // onActivityResult writes.
            editor.putInt("SelectUser", user.getId());
            editor.commit();
            // Disconnected: nothing can be sent, so any held reading is turned into a record
            // instead.
            if (MyApp.mDevice == null || MyApp.mBluetoothLeService == null || !MyApp.mBluetoothLeService.isConnect()) {
                // Both held values must be set; they are reset afterwards, so one reading becomes
                // at most one record.
                if (tempKgWeight != -1 && tempLbWeight != -1) {
                    if (MyApp.mDevice != null && (MyApp.mDevice.getDeviceType() == 1 || MyApp.mDevice.getDeviceType() == 5)) {

                        // A new record is built for each held reading and carries the profile
                        // values of the user just chosen.
                        userIB = new UserRecord();
                        userIB.setUserId(MyApp.mUser.getId());
                        userIB.setDataType(MyApp.mDevice.getDeviceType());
                        userIB.setSignDate(Calendar.getInstance().getTime());
                        userIB.setWeight(countWeight);
                        // BMI of the user just chosen, rounded half up to one decimal: 22.35 becomes
                        // 22.4. CountBmi takes tenths of a kg.
                        bmi = MyApp.mUser.CountBmi(tempKgWeight * 10);
                        userIB.setBmi(bmi.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
                        userIB.setBirthDate(MyApp.mUser.getBirthDate());
                        userIB.setCountHeight(MyApp.mUser.getCountHeight());
                        userIB.setName(MyApp.mUser.getName());
                        userIB.setSex(MyApp.mUser.getSex());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("userIB", userIB);
                        BroadCast.Update(getActivity(), "com.supra_elektronik.BodyMonitor.ACTION_SAVE_DISCONNECT_IB_DATA", bundle);
                    }
                    tempKgWeight = -1;
                    tempLbWeight = -1;
                }
            } else {
                // Connected: isSeed is cleared so sendUserInfo writes the newly chosen profile
                // even if another profile was already sent for this reading.
                BleLog.i(TAG, "userView  ----sendUserInfo");
                isSeed = false;
                sendUserInfo();
            }
            // Closes the panel after a pick so the content under it is visible again.
            if (userExL.isExpand()) {
                userExL.ExpandClose();
            }
            BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");

        }
    }

    /**
     * Dispatches scale and app broadcasts. Registered without a handler, it runs on the main
     * thread, so it can update views directly.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A data notification needs no work in this fragment.
            if ("com.supra_elektronik.BodyMonitor.ACTION_DATA_NOTI".equals(action)) {
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE".equals(action)) {
                ((TabActivity) (activity)).getMenuView()
                        .NotiUserListView(MyApp.mUser);
                // A changed user record: the menu and gallery are refreshed, stabilizeWeight is
                // cleared so the next stable reading counts as new, and userView re-applies the
                // current user, which resends the profile when connected.
                NotiUserChange();
                // Marks that the profile came in through a user-data change; autoSelectUser then
                // skips the panel while the current user's weight is 0, and a saved record clears
                // the mark.
                isSendUserinfo_comein = true;
                stabilizeWeight = -1;
                userView(MyApp.mUser);
                sendUserInfoOne = false;
                sendWeightUserInfoOne = false;
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_GATT_CONNECTED".equals(action)) {
                // On connect all per-reading state is reset so the first reading of the session
                // starts a fresh selection and send.
                Log.i("qqqqqq", "ACTION_GATT_CONNECTED");
                sendUserInfoOne = false;
                stabilizeWeight = -1;
                isMeasure = false;
                isSeed = false;
                sendWeightUserInfoOne = false;
                // Manual mode leaves the panel usable; auto mode closes and locks it, since the
                // scale reading chooses the user.
                if (!isAutoUser()) {
                    userExL.setIsClick(true);
                    titlebar.setOnClickListener(onExpandClick);
                } else {
                    if (userExL.isExpand()) {
                        userExL.ExpandClose();
                        userExL.setIsClick(false);
                    }
                }
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_GATT_DISCONNECTED".equals(action)) {
                // Disconnect resets the same state as connect, dismisses any sync dialog and
                // clears isClick, so the sync button refuses until data arrives again; panel
                // clicks are re-enabled because no reading can drive selection now.
                Log.i("qqqqqq", "ACTION_GATT_DISCONNECTED");
                stabilizeWeight = -1;
                isMeasure = false;
                userExL.setIsClick(true);
                if (dialog != null) {
                    dialog.dismiss();
                }
                isClick = false;
                titlebar.setOnClickListener(onExpandClick);
                isSeed = false;
                sendUserInfoOne = false;
                sendWeightUserInfoOne = false;
                stabilizeWeight = -1;
                isMeasure = false;
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE".equals(action)) {
                // Incoming data enables the sync button. While a history sync runs, live frames
                // are dropped here.
                isClick = true;
                if (MyApp.IsSyncing) {
                    return;
                } else {
                    // displayData runs for every device type; type 8 frames also go through
                    // data(), which applies its own isSeed gating and stable handling.
                    displayData(intent.getStringExtra("com.supra_elektronik.BodyMonitor.EXTRA_DATA"));

                    if (MyApp.mDevice != null) {
                        if (MyApp.mDevice.getDeviceType() == 8) {
                            data(intent.getStringExtra("com.supra_elektronik.BodyMonitor.EXTRA_DATA"));
                        }
                    }
                }

            } else if ("com.supra_elektronik.BodyMonitor.ACTION_SAVE_RECORD".equals(action)) {
                // A saved record ends the weigh-in: isSeed is cleared so the next reading can send
                // the profile again.
                isSendUserinfo_comein = false;
                Toast.makeText(activity, getString(R.string.saveRecord), Toast.LENGTH_SHORT).show();
                isSeed = false;
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_DEVICE_NOTI".equals(action)) {
                // A device change: the home tab is removed and rebuilt by setTabSelection(0), so
                // DeviceTypeUI picks the fragment for the new device type.
                if (tabHomeFragment != null) {
                    fragmentManager.beginTransaction().remove(tabHomeFragment).commit();
                }
                tabHomeFragment = null;
                setTabSelection(0);

            } else if ("com.supra_elektronik.BodyMonitor.ACTION_DELETEHIS_SUCCESS".equals(action)) {
                // History deletion finished: the delete toggle returns to off.
                isdelete = false;
                iv_delete.setImageDrawable(getResources().getDrawable(R.drawable.icon_pen));

            } else if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)) {
                // Re-arms the one-shot send in prepareSendOrder so the newly selected user is sent
                // on the next positive reading.
                sendUserInfoOne = false;

            } else if ("com.supra_elektronik.BodyMonitor.ACTION_HISSYNC_SUCCESS".equals(action)) {
                // Closes the progress dialog opened by the sync button.
                if (dialog != null) {
                    dialog.dismiss();
                }
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)) {
                // A unit change for a type 8 scale whose service reports 2 from ismConnect resends
                // the profile, since AddUserInfo carries MyApp.selectWeightUnit.
                if (MyApp.mDevice != null) {
                    if (MyApp.mBluetoothLeService != null) {
                        if (MyApp.mBluetoothLeService.ismConnect() == 2) {
                            if (MyApp.mDevice.getDeviceType() == 8) {
                                isSeed = false;
                                sendUserInfo();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Runs hideFragments first, which hides the home fragment and removes the others, then shows
     * or creates the requested one in tab_content and commits once. Any index outside 1 to 3 goes
     * to the home case.
     */
    public void setTabSelection(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);

        // With no device the hides and removals are committed and nothing is shown.
        if (MyApp.mDevice == null) {
            transaction.commit();
            return;
        }
        switch (index) {
            case 0:
            default:
                // The home fragment is created once and afterwards only hidden and shown, so its
                // state persists across tab switches.
                if (tabHomeFragment == null) {
                    Log.i("tab", "tabCurveFragment==null");
                    tabHomeFragment = DeviceTypeUI(index, MyApp.mDevice == null ? -1 : MyApp.mDevice.getDeviceType());
                    transaction.add(R.id.tab_content, tabHomeFragment, FRAGMENT_TAG[0]);
                } else {
                    Log.i("tab", "tabCurveFragment!=null");
                    transaction.show(tabHomeFragment);
                }
                break;
            case 1:
                // hideFragments has just set this field to null, so cases 1 to 3 build a new
                // fragment on every selection.
                if (tabReportFragment == null) {
                    tabReportFragment = DeviceTypeUI(index, MyApp.mDevice.getDeviceType());
                    transaction.add(R.id.tab_content, tabReportFragment, FRAGMENT_TAG[1]);
                }
                break;
            case 2:
                if (tabCurveFragment == null) {
                    tabCurveFragment = DeviceTypeUI(index, MyApp.mDevice.getDeviceType());
                    transaction.add(R.id.tab_content, tabCurveFragment, FRAGMENT_TAG[2]);
                }
                break;
            case 3:
                if (tabHisFragment == null) {
                    tabHisFragment = DeviceTypeUI(index, MyApp.mDevice.getDeviceType());
                    transaction.add(R.id.tab_content, tabHisFragment, FRAGMENT_TAG[3]);
                }
                break;
        }
        transaction.commit();
    }

    /**
     * Maps device type and tab index to a fragment: types 2, 8 and 9 share one set, type 3 uses
     * the heart set in the variant chosen by MyApp.IsForeignVersion, type 4 the body composition
     * set, and type 6 or any other type the weight set. Every inner switch returns, so no case
     * falls through to the next type, and an index other than 1 to 3 gives the home fragment.
     * Example: type 9 with index 2 gives FatWeightTabCurveFragment.
     */
    private Fragment DeviceTypeUI(int index, int type) {

        Log.i("tab", "设备类型" + type);
        switch (type) {
            case 2:
                switch (index) {
                    case 0:
                    default:
                        return new FatWeightTabHomeFragment();
                    case 1:
                        return new FatWeightReportFragment();
                    case 2:
                        return new FatWeightTabCurveFragment();
                    case 3:
                        return new FatWeightTabHisFragment();
                }
            case 3:
                switch (index) {
                    case 0:
                    default:
                        return (MyApp.IsForeignVersion) ? new HeartFatWeightTabHomeFragment() : new com.drarebex.health.fragment.HeartFatWeightFragment.Inland.HeartFatWeightTabHomeFragment();
                    case 1:
                        return (MyApp.IsForeignVersion) ? new HeartFatWeightReportFragment() : new com.drarebex.health.fragment.HeartFatWeightFragment.Inland.HeartFatWeightReportFragment();
                    case 2:
                        return (MyApp.IsForeignVersion) ? new HeartFatWeightTabCurveFragment() : new com.drarebex.health.fragment.HeartFatWeightFragment.Inland.HeartFatWeightTabCurveFragment();
                    case 3:
                        return (MyApp.IsForeignVersion) ? new HeartFatWeightTabHisFragment() : new com.drarebex.health.fragment.HeartFatWeightFragment.Inland.HeartFatWeightTabHisFragment();
                }
            case 4:
                switch (index) {
                    case 0:
                    default:
                        return new BodyCompositionTabHomeFragment();
                    case 1:
                        return new BodyCompositionTabReportFragment();
                    case 2:
                        return new BodyCompositionTabCurveFragment();
                    case 3:
                        return new BodyCompositionTabHisFragment();
                }
            case 6:
                switch (index) {
                    case 0:
                    default:
                        return new WeightTabHomeFragment();
                    case 1:
                        return new WeightTabReportFragment();
                    case 2:
                        return new WeightTabCurveFragment();
                    case 3:
                        return new WeightTabHisFragment();
                }
            case 8:
            case 9:
                switch (index) {
                    case 0:
                    default:
                        return new FatWeightTabHomeFragment();
                    case 1:
                        return new FatWeightReportFragment();
                    case 2:
                        return new FatWeightTabCurveFragment();
                    case 3:
                        return new FatWeightTabHisFragment();
                }

            default:
                switch (index) {
                    case 0:
                    default:
                        return new WeightTabHomeFragment();
                    case 1:
                        return new WeightTabReportFragment();
                    case 2:
                        return new WeightTabCurveFragment();
                    case 3:
                        return new WeightTabHisFragment();
                }
        }
    }

    /**
     * Home is only hidden, so it keeps its state; the other three are removed and their fields
     * nulled, so they are rebuilt the next time. The caller must commit the transaction.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (tabHomeFragment != null) {
            transaction.hide(tabHomeFragment);
        }
        if (tabReportFragment != null) {
            transaction.remove(tabReportFragment);
            tabReportFragment = null;
        }
        if (tabCurveFragment != null) {
            transaction.remove(tabCurveFragment);
            tabCurveFragment = null;
        }
        if (tabHisFragment != null) {
            transaction.remove(tabHisFragment);
            tabHisFragment = null;
        }
    }

    /**
     * Writes the current user's profile to the connected scale. It returns without sending when
     * there is no device, no service or no connection, or when isSeed shows a profile was already
     * sent; after a write isSeed is set. Types 2 to 4 get an 8-byte frame built in a shared
     * buffer, type 8 goes through AddUserInfo, other types send nothing, and the SEED_USERINFO
     * broadcast goes out in every case past the two guards.
     */
    private void sendUserInfo() {
        UserInfo userInfo;
        if (MyApp.mDevice == null || MyApp.mBluetoothLeService == null || !MyApp.mBluetoothLeService.isConnect()) {
            return;
        }
        if (isSeed) {
            return;
        }
        switch (MyApp.mDevice.getDeviceType()) {
            case 2:
            case 3:
            case 4:
                byte[] bts_send;
                // bts_send refers to the static buffer itself, so the bytes written below change
                // BluetoothBuffer's array for every later user of it.
                switch (MyApp.mDevice.getDeviceType()) {
                    case 2:
                    case 3:
                        bts_send = BluetoothBuffer.sendFatBuffer;
                        break;
                    case 4:
                        bts_send = BluetoothBuffer.sendBodyBuffer;
                        break;
                    default:
                        bts_send = BluetoothBuffer.sendFatBuffer;
                }
                userInfo = MyApp.mUser;
                int sex = userInfo.getSex();//1.男   2.女
                // Sex 1 maps to 0 and any other value to 1.
                sex = sex == 1 ? 0 : 1;//0.男  1.女
                // IDcode stays 1 when U_id is null, the text null, or not a number.
                int IDcode = 1;
                if (userInfo.getU_id() != null && !userInfo.getU_id().equals("null")) {
                    try {
                        IDcode = Integer.valueOf(userInfo.getU_id());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // Byte 2 packs sex into the high nibble (0 or 8) and the id into the low nibble:
                // sex code 8 with id 3 gives 8 * 16 + 3 = 131, which is 0x83. The hex-string round
                // trip returns the same number, and the byte cast keeps the low 8 bits.
                int sexCode = sex == 0 ? 0 : 8;
                int senduser3 = sexCode * 16 + IDcode;
                String senduser3String = Long.toHexString(senduser3);
                bts_send[2] = (byte) Integer.parseInt(senduser3String, 16);
                int age = userInfo.getAge();
                // Age as one byte, for example 30 becomes 0x1E.
                bts_send[3] = (byte) Integer.parseInt((Long.toHexString(age) + "").toUpperCase(), 16);
                int cmHeight = userInfo.getCountHeight().getCmHeight();

                // Height in cm as one byte, for example 170 becomes 0xAA.
                bts_send[4] = (byte) Integer.parseInt(Long.toHexString(cmHeight), 16);
                // sum of the two imperial height bytes, added to the checksum
                int senduserHeight = 0;
                String two = null;
                // Types 2 and 3 also send a two-byte imperial height; type 4 leaves bytes 5 and 6
                // untouched and adds 0 to the checksum.
                if (MyApp.mDevice.getDeviceType() != 4) {

                    // Feet times 120 plus inches, then split into two bytes: 5 ft 9 in gives 609 =
                    // 0x261, padded to 0261, so byte 5 is 0x02, byte 6 is 0x61, and senduserHeight
                    // ends as 2 + 97 = 99.
                    senduserHeight = userInfo.getCountHeight().getFtHeight() * 120 + userInfo.getCountHeight().getInHeight();

                    String senduserHeightstring = Long.toHexString(Integer.valueOf(senduserHeight));
                    // A two- or three-digit hex string is left-padded to four digits so the
                    // substrings below split it into high and low byte.
                    if (senduserHeightstring.length() == 2) {
                        senduserHeightstring = "00" + senduserHeightstring;
                    } else if (senduserHeightstring.length() == 3) {
                        senduserHeightstring = "0" + senduserHeightstring;
                    }
                    String one = senduserHeightstring.substring(0, 2);
                    bts_send[5] = (byte) Integer.parseInt(one, 16);
                    senduserHeight = Integer.valueOf(one, 16);
                    two = senduserHeightstring.substring(2, 4);
                    bts_send[6] = (byte) Integer.parseInt(two, 16);
                    senduserHeight += Integer.valueOf(two, 16);
                }
                // Checksum: the last two hex digits of byte 2 + 0x10 + age + cm height + the
                // imperial byte sum, which is that sum modulo 256. With 131, 30, 170 and 99: 131 +
                // 16 + 30 + 170 + 99 = 446 = 0x1BE, so byte 7 is 0xBE.
                bts_send[7] = (byte) Integer.parseInt(
                        Long.toHexString(senduser3 + 0x10 + age + cmHeight + senduserHeight
                        ).toUpperCase().substring(
                                Long.toHexString(senduser3 + 0x10 + age + cmHeight + senduserHeight).toUpperCase().length() - 2,
                                Long.toHexString(senduser3 + 0x10 + age + cmHeight + senduserHeight).toUpperCase().length()), 16);
                Log.e("911111", "WriteChar");
                MyApp.mBluetoothLeService.WriteChar(bts_send);
                // From here on sendUserInfo is a no-op until some path clears isSeed.
                isSeed = true;
                break;
            case 8:
                // Type 8 sends the profile as separate values rather than a frame: the 4-digit pin
                // from U_id, the mapped sex, cm height, age, life mode, the selected weight unit
                // and the current weight truncated to an int.
                userInfo = MyApp.mUser;
                sex = userInfo.getSex();//1.男   2.女
                sex = sex == 1 ? 0 : 1;//0.男  1.女
                int height = userInfo.getCountHeight().getCmHeight();
                age = userInfo.getAge();
                int lifeMode = userInfo.getLifeMode();
                int weight = (int) userInfo.getCurrentWeight();
                BleLog.e(TAG, userInfo.getU_id());
                String pin = getPin(userInfo.getU_id());

                if (MyApp.mBluetoothLeService != null) {
                    MyApp.mBluetoothLeService.AddUserInfo(pin, sex, height, age, lifeMode,
                            MyApp.selectWeightUnit, weight);
                    // isSeed is set only when the service call was made.
                    isSeed = true;
                }
                break;
            default:
                break;
        }
        Log.d(TAG, "sendUserInfo: send ");
        // Announces that a profile was sent; this broadcast also goes out for device types that
        // sent nothing.
        BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_SEED_USERINFO");

    }

    /**
     * Left-pads the id with zeros to four characters: 7 becomes 0007 and 123 becomes 0123; ids of
     * four or more characters come back unchanged.
     */
    private String getPin(String u_Id) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 4 - u_Id.length(); i++) {
            builder.append("0");
        }
        builder.append(u_Id);
        return builder.toString();
    }

    /**
     * Second pass over a frame; the receiver calls it only for type 8 devices. A frame is a
     * hyphen-separated list of hex byte strings, and one with fewer than 7 fields is ignored. The
     * first switch adjusts isSeed from measurement-state frames and stops on live weights close to
     * the stable one; the second switch reacts to a stable or unstable weight for the device type.
     */
    private void data(String value) {
        if (value == null) {
            return;
        }
        String[] arrays = value.split("-");
        if (arrays.length <= 6) {
            return;
        }

        if (MyApp.mDevice == null) {
            return;
        }
        switch (MyApp.mDevice.getDeviceType()) {

            case 8:
            case 7:
                // The fat-scale checks read fields 5, 6 and 12, so at least 13 fields are needed.
                if (arrays.length < 13) {
                    return;
                }
                // Class 03 code 80 with AA in field 12 clears isSeed so the profile can be sent
                // for this stable weight.
                if (arrays[5].equals("03") && arrays[6].equals("80") && arrays[12].trim().equals("AA")) {//体重测量完成
                        isSeed=false;
                }
                // Class 03 code 81 sets isSeed, which blocks further sends.
                if (arrays[5].equals("03") && arrays[6].equals("81")) {//人体阻抗完成
                        isSeed = true;
                }
                // Code 82 with status 00 carries a value in fields 12 and 13 in tenths; outside
                // 4.0 to 75.0 after rounding it clears isSeed so the profile is sent again. For
                // example 0x0190 = 400 gives 40.0, inside the range, so nothing changes.
                if (arrays[5].equals("03") && arrays[6].equals("82")) {//脂肪测量成功
                    if (arrays.length < 16) {
                        return;
                    }
                    if (arrays[7].equals("00")) {
                        BigDecimal bigDecimal = new BigDecimal(Integer.valueOf(arrays[12] + arrays[13], 16) / 10f);
                        bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);//保留小数点后一位
                        if (bigDecimal.floatValue() < 4 || bigDecimal.floatValue() > 75) {
                                isSeed=false;

                        }
                    }
                }
                // While sends are blocked, a frame starting FF, A5 or AA, code A0 with a weight in
                // fields 7 and 8 above 3000 or less than 5 units from stabilizeWeight stops here;
                // a weight that moved further re-enables sending.
                if (isSeed) {
                    if (arrays.length < 13) {
                        return;
                    }
                    if (arrays[0].equals("FF") && "A5-AA".contains(arrays[1]) && "A0".contains(arrays[6])) {
                        String msg = arrays[7] + arrays[8];
                        BigDecimal tempmsg = new BigDecimal(Integer.valueOf(msg, 16));
                        BigDecimal kgBigDecimal = tempmsg.setScale(1,
                                BigDecimal.ROUND_HALF_UP);
                        if (kgBigDecimal.intValue() > 3000) {
                            return;
                        }
                        if (Math.abs(kgBigDecimal.intValue() - stabilizeWeight) < 5) {//不发送
                            return;
                        }else{
                            isSeed=false;
                        }
                    }
                }
                break;
            default:
                // Other types: field 1 A5 with field 2 at 10 blocks sends, code BE in field 6
                // re-enables them, and a live A0 weight in fields 2 and 3 at least 5 units away
                // from stabilizeWeight re-enables them too.
                if (arrays[1].equals("A5") && arrays[2].equals("10")) {
                    isSeed = true;
                }
                if (arrays[6].equals("BE")) {
                        isSeed = false;

                }

                if (isSeed) {
                    if (arrays[0].equals("FF") && "A5-AA".contains(arrays[1]) && "A0".contains(arrays[6])) {
                        String msg = arrays[2] + arrays[3];//16进制
                        BigDecimal tempmsg = new BigDecimal(Integer.valueOf(msg, 16));
                        if (tempmsg.intValue() > 3000) {
                            return;
                        }
                        if (Math.abs(tempmsg.intValue() - stabilizeWeight) < 5) {//不发送
                            return;
                        }
                        isSeed = false;
                    }

                }

                Log.e("isSeed", "isSeed2:" + isSeed);
                break;
        }

        // Second pass: per device type, act on the stable marker once for each distinct weight.
        switch (MyApp.mDevice.getDeviceType()) {
            case 2:
                // Type 2: the weight is in fields 2 and 3 in tenths, so 02 and BC give 0x02BC =
                // 700, which is 70.0 kg. A repeat of the stored stable weight is ignored.
                if (arrays[0].equals("FF") && "A5-AA".contains(arrays[1]) && "A0-AA".contains(arrays[6])) {
                    String msg = arrays[2] + arrays[3];//16进制
                    BigDecimal tempmsg = new BigDecimal(Integer.valueOf(msg, 16));
                    if (tempmsg.intValue() == stabilizeWeight) {
                        return;
                    }
                    // Stable code AA: queryByNearWeight gets the kg value and the NearWeight3
                    // tolerance; exactly one returned user is selected through userView and sent,
                    // otherwise the panel opens for a manual choice. Any other code closes and
                    // locks the panel and forgets the stable weight.
                    if (arrays[6].equals("AA")) {//稳定
                        int nearWeight = (int) AppsLocalConfig.readConfig(activity, "sp", "NearWeight3", 2, 1);
                        List<UserInfo> userNearList = userInfoDAO.queryByNearWeight(activity,
                                tempmsg.floatValue() / 10, nearWeight);
                        boolean opExpand = true;
                        if (userNearList.size() == 1) {
                            userView(userNearList.get(0));
                            opExpand = false;
                        }
                        if (opExpand) {
                            if (!userExL.isExpand()) {
                                userExL.ExpandOpen();
                                userExL.setIsClick(true);
                            }
                        } else {
                            sendUserInfo();
                        }
                        // Stored after selection, so later frames with the same weight stop at the
                        // repeat check.
                        stabilizeWeight = tempmsg.intValue();
                    } else {
                        if (userExL.isExpand()) {
                            userExL.ExpandClose();
                            userExL.setIsClick(false);
                        }
                        stabilizeWeight = -1;
                    }

                }
                break;
            case 3:
                // Type 3 uses field 6 code 1A for stable and F1 for unstable; the rest works as
                // for type 2.
                if (arrays[0].equals("FF") && arrays[1].equals("A5")
                        && "1A-F1".contains(arrays[6])) {
                    String msg = arrays[2] + arrays[3];//16进制
                    BigDecimal tempmsg = new BigDecimal(Integer.valueOf(msg, 16));
                    if (tempmsg.intValue() == stabilizeWeight) {
                        return;
                    }

                    if (arrays[6].equals("1A")) {//稳定
                        int nearWeight = (int) AppsLocalConfig.readConfig(activity, "sp", "NearWeight3", 2, 1);
                        List<UserInfo> userNearList = userInfoDAO.queryByNearWeight(activity,
                                tempmsg.floatValue() / 10, nearWeight);
                        boolean opExpand = true;
                        if (userNearList.size() == 1) {
                            userView(userNearList.get(0));
                            opExpand = false;
                        }
                        if (opExpand) {
                            if (!userExL.isExpand()) {
                                userExL.ExpandOpen();
                                userExL.setIsClick(true);
                            }
                        } else {
                            sendUserInfo();
                        }
                        stabilizeWeight = tempmsg.intValue();
                    } else {

                        if (userExL.isExpand()) {
                            userExL.ExpandClose();
                            userExL.setIsClick(false);
                        }
                        stabilizeWeight = -1;
                    }

                }
                break;
            case 4:
                // Type 4 works like type 3 except that its unstable code is 10.
                if (arrays[0].equals("FF") && arrays[1].equals("A5")
                        && "1A-10".contains(arrays[6])) {
                    String msg = arrays[2] + arrays[3];//16进制
                    BigDecimal tempmsg = new BigDecimal(Integer.valueOf(msg, 16));
                    if (tempmsg.intValue() == stabilizeWeight) {
                        return;
                    }

                    if (arrays[6].equals("1A")) {//稳定
                        int nearWeight = (int) AppsLocalConfig.readConfig(activity, "sp", "NearWeight3", 2, 1);
                        List<UserInfo> userNearList = userInfoDAO.queryByNearWeight(activity,
                                tempmsg.floatValue() / 10, nearWeight);
                        boolean opExpand = true;
                        if (userNearList.size() == 1) {
                            userView(userNearList.get(0));
                            opExpand = false;
                        }
                        if (opExpand) {
                            if (!userExL.isExpand()) {
                                userExL.ExpandOpen();
                                userExL.setIsClick(true);
                            }
                        } else {
                            sendUserInfo();
                        }
                        stabilizeWeight = tempmsg.intValue();
                    } else {
                        if (userExL.isExpand()) {
                            userExL.ExpandClose();
                            userExL.setIsClick(false);
                        }
                        stabilizeWeight = -1;
                    }

                }
                break;
            case 8:
            case 7:
                // Types 8 and 7: only class 03 code 80 frames are handled here. The weight is in
                // fields 7 and 8; AA in field 12 marks it stable, which sends the profile and
                // stores the weight, otherwise resetUserExl updates the panel.
                switch (arrays[5]) {//脂肪数据

                    case "03":
                        switch (arrays[6]) {
                            case "80":
                                if (arrays.length < 13) {
                                    return;
                                }
                                String msg = arrays[7] + arrays[8];//16进制
                                BigDecimal tempmsg = new BigDecimal(Integer.valueOf(msg, 16)).setScale(1,
                                        BigDecimal.ROUND_HALF_UP);
                                if (tempmsg.intValue() == stabilizeWeight) {
                                    return;
                                }
                                if (arrays[12].trim().equals("AA")) {
                                    sendUserInfo();
                                    stabilizeWeight = tempmsg.intValue();
                                } else {
                                    resetUserExl(tempmsg);
                                }
                                break;

                        }
                        break;
                }
                break;
            default:
                // Default types work as type 2, but a stable reading also keeps kg from fields 2
                // and 3 and lb from fields 4 and 5 in tempKgWeight, tempLbWeight and countWeight
                // for userView's disconnected save. For example 0x02BC and 0x0609 give 70.0 kg and
                // 154.5 lb. An unstable frame also drops the held reading.
                if (arrays[0].equals("FF") && "A5-AA".contains(arrays[1]) && "A0-AA".contains(arrays[6])) {
                    String msg = arrays[2] + arrays[3];//16进制
                    BigDecimal tempmsg = new BigDecimal(Integer.valueOf(msg, 16));
                    if (tempmsg.intValue() == stabilizeWeight) {
                        return;
                    }

                    if (arrays[6].equals("AA")) {//稳定
                        // Divides with scale 1 and half-up rounding, so 700 / 10 gives 70.0.
                        tempKgWeight = tempmsg.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP).floatValue();
                        String tempmsgLb = arrays[4] + arrays[5];//16进制
                        tempmsgLb = tempmsgLb.toUpperCase();
                        tempLbWeight = new BigDecimal(Integer.valueOf(tempmsgLb, 16)).divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP).floatValue();
                        countWeight = new CountWeight();
                        countWeight.setKgWeight(tempKgWeight);
                        countWeight.setLbWeight(tempLbWeight);
                        int nearWeight = (int) AppsLocalConfig.readConfig(activity, "sp", "NearWeight3", 2, 1);
                        List<UserInfo> userNearList = userInfoDAO.queryByNearWeight(activity,
                                tempmsg.floatValue() / 10, nearWeight);
                        Log.d(TAG, "onEvent: " + new Gson().toJson(userNearList));
                        boolean opExpand = true;
                        if (userNearList.size() == 1) {
                            userView(userNearList.get(0));
                            opExpand = false;
                        }
                        if (opExpand) {
                            if (!userExL.isExpand()) {
                                userExL.ExpandOpen();
                                userExL.setIsClick(true);
                            }
                        } else {
                            sendUserInfo();
                        }
                        stabilizeWeight = tempmsg.intValue();
                    } else {
                        if (userExL.isExpand()) {
                            userExL.ExpandClose();
                            userExL.setIsClick(false);
                        }
                        stabilizeWeight = -1;
                        tempKgWeight = -1;
                        tempLbWeight = -1;
                    }
                }
                break;
        }

    }

    /**
     * Splits a frame and routes it by selection mode: in auto mode the weight chooses the user, in
     * manual mode the current user's profile is only sent.
     */
    private void displayData(String value) {
        BleLog.d(TAG, "HomeFragmentdisplayData:" + value);
        if (value != null) {
            String[] arrays = value.split("-");
            SharedPreferences sp = activity.getSharedPreferences("sp", Context.MODE_PRIVATE);
            boolean autoUser = isAutoUser();
            Log.d(TAG, "autoUser" + autoUser);
            if (autoUser) {//自动选择用户
                autoSelectUser(arrays, sp);
            } else {
                prepareSendOrder(arrays);
            }
        }
    }

    /**
     * Auto-selection for the first stable reading of a weigh-in. The first block adjusts isSeed as
     * data() does; the second acts per device type and returns early once stabilizeWeight holds a
     * value, so one weigh-in selects at most once. For most types a single tolerance match is
     * selected through userView, otherwise the panel opens.
     */
    private void autoSelectUser(String[] arrays, SharedPreferences sp) {
        int nearWeight;
        boolean opExpand;
        BigDecimal tempmsg;
        if (MyApp.mDevice == null) {
            return;
        }
        if (arrays.length > 6) {
            // Field 1 A5 with field 2 at 10 blocks further sends.
            if (arrays[1].equals("A5") && arrays[2].equals("10")) {
                this.isSeed = true;
            }
            if (isSeed) {
                // For types other than 8, a live A0 weight at least 5 units away from the stable
                // one re-enables sending.
                if (MyApp.mDevice.getDeviceType() != 8) {
                    if (arrays[0].equals("FF") && "A5-AA".contains(arrays[1]) && "A0".contains(arrays[6])) {
                        String msg = arrays[2] + arrays[3];//16进制
                        tempmsg = new BigDecimal(Integer.valueOf(msg, 16));
                        if (Math.abs(tempmsg.intValue() - stabilizeWeight) < 5) {
                            return;
                        }
                        this.isSeed = false;
                    }
                }

                // While sends remain blocked, a frame with fewer than 13 fields ends processing
                // here, before the per-type handling below.
                if (arrays.length < 13) {
                    return;
                }
                if (arrays[5].equals("03") && arrays[6].equals("80") && arrays[12].trim().equals("AA")) {//体重测量完成
                    this.isSeed = false;
                }
                if (arrays[5].equals("03") && arrays[6].equals("81")) {
                    this.isSeed = true;
                }
                if (arrays[5].equals("03") && arrays[6].equals("82")) {//脂肪测量成功
                    if (arrays.length < 16) {
                        return;
                    }
                    if (arrays[7].equals("00")) {
                        BigDecimal bigDecimal = new BigDecimal(Integer.valueOf(arrays[12] + arrays[13], 16) / 10f);
                        bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);//保留小数点后一位
                        if (bigDecimal.floatValue() < 4 || bigDecimal.floatValue() > 75) {
                            this.isSeed = false;
                        }
                    }
                }

                if (isSeed) {
                    if (arrays.length < 13) {
                        return;
                    }
                    if (arrays[0].equals("FF") && "A5-AA".contains(arrays[1]) && "A0".contains(arrays[6])) {
                        String msg = arrays[7] + arrays[8];//16进制
                        tempmsg = new BigDecimal(Integer.valueOf(msg, 16));
                        BigDecimal kgBigDecimal = tempmsg.setScale(1,
                                BigDecimal.ROUND_HALF_UP);
                        if (kgBigDecimal.intValue() > 3000) {
                            return;
                        }
                        if (Math.abs(kgBigDecimal.intValue() - stabilizeWeight) < 5) {//不发送
                            return;
                        }
                        isSeed = false;
                    }
                }
            }

            if (MyApp.mDevice.getDeviceType() != 8) {
                switch (MyApp.mDevice.getDeviceType()) {
                    case 2:
                        if (arrays[0].equals("FF") && "A5-AA".contains(arrays[1]) && "A0-AA".contains(arrays[6])) {
                            String msg = arrays[2] + arrays[3];//16进制
                            tempmsg = new BigDecimal(Integer.valueOf(msg, 16));
                            // A zero weight re-arms the manual one-shot flag.
                            if (tempmsg.intValue() == 0) {
                                sendUserInfoOne = false;
                            }

                            // Once a stable weight is held, every type 2 frame stops here,
                            // unstable ones included, until a connect, disconnect or user-data
                            // change clears stabilizeWeight.
                            if (stabilizeWeight != -1) {
                                return;
                            }

                            if (arrays[6].equals("AA")) {//稳定
                                // Marks a stable reading in progress; the sync button refuses to
                                // start while this is true.
                                MyApp.isMeasure_noSync = true;
                                Log.i("收到数据", "AAAA");
                                try {
                                    nearWeight = (int) sp.getFloat("NearWeight3", 2);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    nearWeight = 2;
                                }
                                Log.e("opExpand", "kgBigDecimal=" + tempmsg.floatValue() / 10 + ",nearWeight=" + nearWeight);
                                List<UserInfo> userNearList = userInfoDAO.queryByNearWeight(activity,
                                        tempmsg.floatValue() / 10, nearWeight);
                                List<UserInfo> userAll = userInfoDAO.queryAll(activity);
                                Log.d(TAG, "userNearList: " + new Gson().toJson(userNearList));
                                opExpand = true;
                                // With only one stored user, or exactly one match, that user is
                                // chosen; when nothing matches, the sole user is taken.
                                if (userAll.size() == 1 || userNearList.size() == 1) {
                                    if (userNearList.size() == 0) {
                                        userView(userAll.get(0));
                                    } else {
                                        userView(userNearList.get(0));
                                    }
                                    opExpand = false;
                                }
                                // After a user-data change, a current user whose weight is still 0
                                // skips the panel and gets the profile sent directly.
                                if (isSendUserinfo_comein && MyApp.mUser.getCurrentWeight() == 0) {
                                    opExpand = false;
                                }
                                // MyApp.IsopExpand, when set, is consumed here: this reading
                                // neither opens the panel nor sends.
                                if (!MyApp.IsopExpand) {
                                    if (opExpand) {
                                        if (!userExL.isExpand()) {
                                            userExL.ExpandOpen();
                                            userExL.setIsClick(true);
                                        }
                                    } else {
                                        sendUserInfo();
                                        Log.i("收到数据", "sendUserInfo");
                                    }
                                } else {
                                    MyApp.IsopExpand = false;
                                }
                                stabilizeWeight = tempmsg.intValue();
                            } else {
                                // Unstable: the in-progress mark is cleared and the panel closed
                                // and locked.
                                MyApp.isMeasure_noSync = false;
                                if (userExL.isExpand()) {
                                    userExL.ExpandClose();
                                    userExL.setIsClick(false);
                                }
                                stabilizeWeight = -1;
                            }
                        }
                        break;
                    case 3:
                        if (arrays[0].equals("FF") && arrays[1].equals("A5")
                                && "1A-F1".contains(arrays[6])) {
                            String msg = arrays[2] + arrays[3];//16进制
                            tempmsg = new BigDecimal(Integer.valueOf(msg, 16));

                            // For type 3 the held-weight check sits inside the stable branch, so
                            // unstable frames still close the panel and clear stabilizeWeight.
                            if (arrays[6].equals("1A")) {//稳定
                                if (stabilizeWeight != -1) {
                                    return;
                                }
                                try {
                                    nearWeight = (int) sp.getFloat("NearWeight3", 2);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    nearWeight = 2;
                                }

                                opExpand = true;
                                Log.e("opExpand", "kgBigDecimal=" + tempmsg.floatValue() / 10 + ",nearWeight=" + nearWeight);
                                List<UserInfo> userNearList = userInfoDAO.queryByNearWeight(activity,
                                        tempmsg.floatValue() / 10, nearWeight);
                                userInfoDAO.queryAll(activity);
                                if (userNearList.size() == 1) {
                                    userView(userNearList.get(0));
                                    opExpand = false;
                                }
                                Log.e("opExpand", "opExpand1111111111" + opExpand);
                                if (opExpand) {
                                    if (!userExL.isExpand()) {
                                        userExL.ExpandOpen();
                                        userExL.setIsClick(true);
                                    }
                                } else {
                                    sendUserInfo();
                                }
                                stabilizeWeight = tempmsg.intValue();
                            } else {

                                if (userExL.isExpand()) {
                                    userExL.ExpandClose();
                                    userExL.setIsClick(false);
                                }
                                stabilizeWeight = -1;
                            }

                        }
                        break;
                    case 4:
                        if (arrays[0].equals("FF") && arrays[1].equals("A5")
                                && "1A-10".contains(arrays[6])) {
                            String msg = arrays[2] + arrays[3];//16进制
                            tempmsg = new BigDecimal(Integer.valueOf(msg, 16));

                            if (arrays[6].equals("1A")) {//稳定
                                if (stabilizeWeight != -1) {
                                    return;
                                }
                                try {
                                    nearWeight = (int) sp.getFloat("NearWeight3", 2);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    nearWeight = 2;
                                }

                                opExpand = true;
                                List<UserInfo> userNearList = userInfoDAO.queryByNearWeight(activity,
                                        tempmsg.floatValue() / 10, nearWeight);
                                if (userNearList.size() == 1) {
                                    userView(userNearList.get(0));
                                    opExpand = false;
                                }
                                if (opExpand) {
                                    if (!userExL.isExpand()) {
                                        userExL.ExpandOpen();
                                        userExL.setIsClick(true);
                                    }
                                } else {
                                    sendUserInfo();
                                }
                                stabilizeWeight = tempmsg.intValue();
                            } else {

                                if (userExL.isExpand()) {
                                    userExL.ExpandClose();
                                    userExL.setIsClick(false);
                                }
                                stabilizeWeight = -1;
                            }

                        }
                        break;
                    default:

                        if (arrays[0].equals("FF") && "A5-AA".contains(arrays[1]) && "A0-AA".contains(arrays[6])) {
                            String msg = arrays[2] + arrays[3];//16进制
                            tempmsg = new BigDecimal(Integer.valueOf(msg, 16));

                            if (arrays[6].equals("AA")) {//稳定
                                if (stabilizeWeight != -1) {
                                    return;
                                }
                                // Default types keep the reading for userView; bmi here uses the
                                // current user before any match is chosen, and userView computes
                                // it again for the chosen user when disconnected.
                                tempKgWeight = tempmsg.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP).floatValue();
                                String tempmsgLb = arrays[4] + arrays[5];//16进制
                                tempmsgLb = tempmsgLb.toUpperCase();
                                tempLbWeight = new BigDecimal(Integer.valueOf(tempmsgLb, 16)).divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP).floatValue();
                                countWeight = new CountWeight();
                                countWeight.setKgWeight(tempKgWeight);
                                countWeight.setLbWeight(tempLbWeight);
                                bmi = MyApp.mUser.CountBmi(tempmsg.floatValue());

                                try {
                                    nearWeight = (int) sp.getFloat("NearWeight3", 2);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    nearWeight = 2;
                                }
                                List<UserInfo> userNearList = userInfoDAO.queryByNearWeight(activity,
                                        tempmsg.floatValue() / 10, nearWeight);
                                opExpand = true;
                                if (userNearList.size() == 1) {
                                    userView(userNearList.get(0));
                                    opExpand = false;
                                }
                                Log.e("opExpand", "opExpand" + opExpand);
                                Log.e("opExpand", "opExpand" + new Gson().toJson(userNearList));
                                if (opExpand) {
                                    if (!userExL.isExpand()) {
                                        userExL.ExpandOpen();
                                        userExL.setIsClick(true);
                                    }
                                } else {
                                    // Types 1 and 5 skip this send; userView turns their held
                                    // reading into a record when disconnected.
                                    if (MyApp.mDevice != null && MyApp.mDevice.getDeviceType() != 1 && MyApp.mDevice.getDeviceType() != 5) {
                                        Log.i("ib体重", "opExpand==false  sendUserInfo ");
                                        sendUserInfo();
                                    }
                                }
                                stabilizeWeight = tempmsg.intValue();
                            } else {

                                if (userExL.isExpand()) {
                                    userExL.ExpandClose();
                                    userExL.setIsClick(false);
                                }
                                stabilizeWeight = -1;
                                tempKgWeight = -1;
                                tempLbWeight = -1;
                            }
                        }
                        break;
                }

            } else {
                // Type 8: only class 03 code 80 frames matter. The first stable AA frame sends the
                // profile and stores the weight, later stable ones stop at the held-weight check,
                // and unstable frames go to resetUserExl.
                BleLog.d(TAG, "displayData: step FatCloudScale");

                switch (arrays[5]) {//脂肪数据

                    case "03":
                        switch (arrays[6]) {
                            case "80":
                                if (arrays.length < 13) {
                                    return;
                                }
                                String msg = arrays[7] + arrays[8];//16进制
                                tempmsg = new BigDecimal(Integer.valueOf(msg, 16));
                                BigDecimal kgBigDecimal = tempmsg.setScale(1,
                                        BigDecimal.ROUND_HALF_UP);

                                if (arrays[12].trim().equals("AA")) {
                                    if (stabilizeWeight != -1) {
                                        return;
                                    }
                                    sendUserInfo();
                                    stabilizeWeight = kgBigDecimal.intValue();
                                } else {
                                    resetUserExl(kgBigDecimal);
                                }
                                break;

                        }
                        break;
                }
            }
        }
    }

    /**
     * Manual mode: the user is chosen in the panel, and this method sends that user's profile once
     * per weigh-in and keeps isMeasure, which blocks the panel during a weighing. In field 6, AA
     * marks measuring, A0 carries a live weight that sets or clears it, and E2 frames are counted.
     */
    private void prepareSendOrder(String[] arrays) {
        MyApp.isMeasure_noSync = false;

        if (arrays[6].equals("AA")) {
            isMeasure = true;
        } else if (arrays[6].equals("E2")) {
            // More than 28 E2 frames without an A0 frame between them end the measurement: the
            // 29th clears isMeasure.
            measure_receive++;
            if (measure_receive > 28) {
                isMeasure = false;
            }
        } else if (arrays[6].equals("A0")) {
            String msg = arrays[2] + arrays[3];//16进制
            BigDecimal tempmsg = new BigDecimal(Integer.valueOf(msg, 16));
            // A zero live weight ends the measurement; any other weight marks one in progress and
            // closes the panel.
            if (tempmsg.intValue() == 0) {
                isMeasure = false;
            } else {
                isMeasure = true;
                if (userExL.isExpand()) {
                    userExL.ExpandClose();
                }
            }
            // Each A0 frame restarts the E2 count.
            measure_receive = 0;
        }
        //manual send
        if (arrays.length > 7 && arrays[1].equals("A5")
                && arrays[0].equals("FF")) {
            String msg = arrays[2] + arrays[3];//16进制
            BigDecimal tempmsg = new BigDecimal(Integer.valueOf(msg, 16));

            // FF-A5 frames: a zero weight re-arms the send, and the first positive weight sends
            // the profile once; with 0x02BC = 700 the first frame sends and later frames of that
            // weigh-in do not.
            if (tempmsg.intValue() <= 0) {
                sendUserInfoOne = false;
                isMeasure = false;
            }
            if (!sendUserInfoOne && tempmsg.intValue() > 0) {
                Log.e("911111", "发送主用户");
                sendUserInfo();
                sendUserInfoOne = true;
                isMeasure = true;
                if (userExL.isExpand()) {
                    userExL.ExpandClose();
                }
            }
        } else if (arrays.length > 7 && arrays[1].equals("AA")
                && arrays[0].equals("FF")) {
            String msg = arrays[2] + arrays[3];//16进制
            BigDecimal tempmsg = new BigDecimal(Integer.valueOf(msg, 16));
            // FF-AA frames: a zero A0 reading re-arms, and the first AA frame sends once.
            if (tempmsg.intValue() == 0 && arrays[6].equals("A0")) {
                sendWeightUserInfoOne = false;
                isMeasure = false;
            }
            if (arrays[6].equals("AA") && !sendWeightUserInfoOne) {
                Log.e("911111", "发WWWW送主用户");
                sendUserInfo();
                isMeasure = true;
                if (userExL.isExpand()) {
                    userExL.ExpandClose();
                }
                sendWeightUserInfoOne = true;
            }
        }
    }

    /**
     * Handles an unstable type 8 reading: a zero weight unlocks the panel and binds the title bar
     * again, a non-zero one closes and locks it. Either way stabilizeWeight returns to -1 so the
     * next stable frame is handled.
     */
    private void resetUserExl(BigDecimal kgBigDecimal) {
        if (kgBigDecimal.intValue() == 0) {
            userExL.setIsClick(true);
            titlebar.setOnClickListener(onExpandClick);
        } else {
            if (userExL.isExpand()) {
                userExL.ExpandClose();
                userExL.setIsClick(false);
            }
        }
        stabilizeWeight = -1;
    }

    public void setUserChangeListener(OnUserListener listener) {
        mUserListener = listener;
    }

    /**
     * Callback for a user picked in the gallery, called after userView has applied it.
     */
    public interface OnUserListener {
        public void OnUserChange(UserInfo user);
    }

    /**
     * Handles parsed scale commands posted on EventBus, delivered on the main thread. A temporary
     * weight enables sync and, in manual mode, sends the profile once per weigh-in, while a zero
     * weight re-arms that. The mode comes from the autoUser field captured in onCreateView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FatCloudEvent event) {
        Command cmd = (Command) event.obj;
        if (cmd.getCommandType() == Command.CommandType.COMMAND_TYPE_80_TEMP_WEIGHT) {
            isClick = true;
            TempWeightData tmp = (TempWeightData) cmd.getCommandData();
            if (tmp.getKgWeight() == 0) {
                isSendFat = false;
                isMeasure = false;
            }
            if (!autoUser && tmp.getKgWeight() > 0 && !isSendFat) {
                sendUserInfo();
                isSendFat = true;
                isMeasure = true;
                if (userExL.isExpand()) {
                    userExL.ExpandClose();
                }
            }
        } else if (cmd.getCommandType() == Command.CommandType.COMMAND_TYPE_82_FINAL_WEIGHT) {

            isSend = false;
        }

    }

    /**
     * Handles weights from a scale's broadcast packets. In auto mode a stable reading selects the
     * single match through userView or otherwise opens the panel; the tolerance is the nearWeight
     * field read in initData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadMsg(BroadCastEvent event) {

        BroadCastDataBean broadCastDataBean = (BroadCastDataBean) event.obj;
        CountWeight countWeight = new CountWeight();
        int division = broadCastDataBean.getDivision();
        int weight = broadCastDataBean.getWeight();
        // With division 0 the raw weight is divided by 10 in integer arithmetic, so 7005 becomes
        // 700, before DivisionUtil converts it for the query.
        if (division == 0) {
            weight = weight / 10;
        }
        if (isAutoUser()) {
            List<UserInfo> userNearList = userInfoDAO.queryByNearWeight(activity,
                    Float.valueOf(DivisionUtil.getWeightByDivision(division, weight)), nearWeight);
            if (broadCastDataBean.isStable()) {
                if (userNearList.size() == 1) {
                    userView(userNearList.get(0));
                } else {
                    if (!userExL.isExpand()) {
                        userExL.ExpandOpen();
                        userExL.setIsClick(true);
                    }

                }
            }
        }

    }

    /**
     * Releases the ButterKnife bindings and the EventBus registration made in onCreateView, so
     * events no longer reach a destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tab buttons first update the check marks and toolbar buttons through CheckChange,
            // numbered 1 to 4, then switch the content through setTabSelection, numbered 0 to 3.
            case R.id.home_layout://主页
                CheckChange(1);
                setTabSelection(0);
                break;
            case R.id.report_layout://报告
                CheckChange(2);
                setTabSelection(1);
                break;
            case R.id.curve_layout://曲线
                CheckChange(3);
                setTabSelection(2);
                break;
            case R.id.his_layout://变化历史
                CheckChange(4);
                setTabSelection(3);
                break;
            case R.id.onBack://菜单
                ((TabActivity) activity).getDragLayout().open();
                break;
            case R.id.galleryLeft:
                // The arrows move the selection by one, but only within the visible range;
                // onItemSelected then updates the arrows.
                if (galleryListView.getFirstVisiblePosition() <= galleryListView
                        .getSelectedItemPosition() - 1)
                    galleryListView.setSelection((galleryListView
                            .getSelectedItemPosition() - 1));
                break;
            case R.id.galleryRight:
                if (galleryListView.getLastVisiblePosition() >= galleryListView
                        .getSelectedItemPosition() + 1)
                    galleryListView.setSelection((galleryListView
                            .getSelectedItemPosition() + 1));
                break;
            case R.id.onAdd:
                Intent intent = new Intent();
                intent.setClass(activity, CurveLimitActivity.class);
                startActivity(intent);
                break;
            case R.id.onShare://分享
                // Shares an image of the first child of the tab fragment's root view; if that
                // throws, the whole ll_layout is shared instead.
                try {

                    if (tabContent != null) {
                        ViewGroup viewGroup = (ViewGroup) tabContent.getChildAt(0);
                        if (viewGroup != null) {
                            if (viewGroup.getChildAt(0) != null) {
                                ShareUtil.SharedImage(activity, viewGroup.getChildAt(0));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ShareUtil.SharedImage(activity, llLayout);
                }
                break;
            case R.id.onDelete://删除
                // Toggles delete mode and forwards the call to the history fragment's onDelete for
                // whichever device-specific class it is; when the history tab is not open the
                // field is null and nothing is forwarded.
                if (isdelete) {
                    iv_delete.setImageDrawable(getResources().getDrawable(R.drawable.icon_pen));
                } else {
                    iv_delete.setImageDrawable(getResources().getDrawable(R.drawable.icon_pen));
                }

                isdelete = !isdelete;
                if (tabHisFragment != null) {
                    if (tabHisFragment instanceof WeightTabHisFragment) {

                        ((WeightTabHisFragment) tabHisFragment).onDelete();
                    } else if (tabHisFragment instanceof BodyCompositionTabHisFragment) {
                        ((BodyCompositionTabHisFragment) tabHisFragment).onDelete();

                    } else if (tabHisFragment instanceof FatWeightTabHisFragment) {
                        ((FatWeightTabHisFragment) tabHisFragment).onDelete();

                    } else if (tabHisFragment instanceof HeartFatWeightTabHisFragment) {
                        ((HeartFatWeightTabHisFragment) tabHisFragment).onDelete();
                    } else if (tabHisFragment instanceof com.drarebex.health.fragment.HeartFatWeightFragment.Inland.HeartFatWeightTabHisFragment) {
                        ((com.drarebex.health.fragment.HeartFatWeightFragment.Inland.HeartFatWeightTabHisFragment) tabHisFragment).onDelete();
                    }
                }
                break;
            case R.id.onHeart://心率检测
                intent = new Intent();
                intent.setClass(activity, HeartRateActivity.class);
                startActivity(intent);
                break;
            case R.id.onSynch:
                // A sync needs isClick, meaning data has arrived since the connect, and no stable
                // reading in progress. IsSyncing makes the receiver drop live frames; the dialog
                // closes on history-sync success or disconnect.
                if (isClick) {
                    if (MyApp.isMeasure_noSync) {
                        Toast.makeText(activity, getString(R.string.sync_no_notice), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    MyApp.IsSyncing = true;
                    dialog = new ProgressDialog(activity);
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(getString(R.string.sync));
                    dialog.setMessage(getString(R.string.syncing));
                    dialog.show();
                    //开始同步
                    if (MyApp.mDevice.getDeviceType() == 8) {
                        String pin = getPin(MyApp.mUser.getU_id());
                        MyApp.mBluetoothLeService.sysHistoryData(pin);
                    } else {
                        // Ids 1 to 12 set byte 2 to that number; any other id leaves byte 2 as it
                        // was.
                        switch (MyApp.mUser.getU_id()) {
                            case "1":
                                BluetoothBuffer.SynchronizeHis[2] = 0x01;
                                BluetoothBuffer.SynchronizeHis2[2] = 0x01;
                                break;
                            case "2":
                                BluetoothBuffer.SynchronizeHis[2] = 0x02;
                                BluetoothBuffer.SynchronizeHis2[2] = 0x02;
                                break;
                            case "3":
                                BluetoothBuffer.SynchronizeHis[2] = 0x03;
                                BluetoothBuffer.SynchronizeHis2[2] = 0x03;
                                break;
                            case "4":
                                BluetoothBuffer.SynchronizeHis[2] = 0x04;
                                BluetoothBuffer.SynchronizeHis2[2] = 0x04;
                                break;
                            case "5":
                                BluetoothBuffer.SynchronizeHis[2] = 0x05;
                                BluetoothBuffer.SynchronizeHis2[2] = 0x05;
                                break;
                            case "6":
                                BluetoothBuffer.SynchronizeHis[2] = 0x06;
                                BluetoothBuffer.SynchronizeHis2[2] = 0x06;
                                break;
                            case "7":
                                BluetoothBuffer.SynchronizeHis[2] = 0x07;
                                BluetoothBuffer.SynchronizeHis2[2] = 0x07;
                                break;
                            case "8":
                                BluetoothBuffer.SynchronizeHis[2] = 0x08;
                                BluetoothBuffer.SynchronizeHis2[2] = 0x08;
                                break;
                            case "9":
                                BluetoothBuffer.SynchronizeHis[2] = 0x09;
                                BluetoothBuffer.SynchronizeHis2[2] = 0x09;
                                break;
                            case "10":
                                BluetoothBuffer.SynchronizeHis[2] = 0x0A;
                                BluetoothBuffer.SynchronizeHis2[2] = 0x0A;
                                break;
                            case "11":
                                BluetoothBuffer.SynchronizeHis[2] = 0x0B;
                                BluetoothBuffer.SynchronizeHis2[2] = 0x0B;
                                break;
                            case "12":
                                BluetoothBuffer.SynchronizeHis[2] = 0x0C;
                                BluetoothBuffer.SynchronizeHis2[2] = 0x0C;
                                break;
                        }
                        // Byte 7 of each buffer is byte 1 plus byte 2 cut to 8 bits; with a byte 1
                        // of 0x20 and id 3 it would be 0x23.
                        BluetoothBuffer.SynchronizeHis[7] = (byte) (BluetoothBuffer.SynchronizeHis[1] + BluetoothBuffer.SynchronizeHis[2]);
                        BluetoothBuffer.SynchronizeHis2[7] = (byte) (BluetoothBuffer.SynchronizeHis2[1] + BluetoothBuffer.SynchronizeHis2[2]);
                        MyApp.mBluetoothLeService.WriteChar2();
                    }

                } else {
                    Toast.makeText(activity, getResources().getString(R.string.please_open_device), Toast.LENGTH_LONG).show();
                }
                break;


        }
    }

    /**
     * Sets the tab check marks and which toolbar buttons show: home shows share and, for type 3,
     * heart; report shows none; curve shows add except for types 1, 5 and 6; history shows delete
     * and shows sync for type 2 without MyApp.NoSync or for type 8.
     */
    private void CheckChange(int index) {
        switch (index) {
            case 1:
                home_image.setChecked(true);
                report_image.setChecked(false);
                curve_image.setChecked(false);
                his_image.setChecked(false);
                if (MyApp.mDevice != null) {
                    if (MyApp.mDevice.getDeviceType() == 3) {
                        homeLayout.findViewById(R.id.onHeart).setVisibility(View.VISIBLE);
                    } else {
                        homeLayout.findViewById(R.id.onHeart).setVisibility(View.GONE);
                    }
                } else {
                    homeLayout.findViewById(R.id.onHeart).setVisibility(View.GONE);
                }
                homeLayout.findViewById(R.id.onAdd).setVisibility(View.GONE);
                homeLayout.findViewById(R.id.onShare).setVisibility(View.VISIBLE);
                homeLayout.findViewById(R.id.onDelete).setVisibility(View.GONE);
                homeLayout.findViewById(R.id.onSynch).setVisibility(View.GONE);
                break;
            case 2:
                home_image.setChecked(false);
                report_image.setChecked(true);
                curve_image.setChecked(false);
                his_image.setChecked(false);
                homeLayout.findViewById(R.id.onHeart).setVisibility(View.GONE);
                homeLayout.findViewById(R.id.onShare).setVisibility(View.GONE);
                homeLayout.findViewById(R.id.onAdd).setVisibility(View.GONE);
                homeLayout.findViewById(R.id.onDelete).setVisibility(View.GONE);
                homeLayout.findViewById(R.id.onSynch).setVisibility(View.GONE);
                break;
            case 3:
                home_image.setChecked(false);
                report_image.setChecked(false);
                curve_image.setChecked(true);
                his_image.setChecked(false);
                homeLayout.findViewById(R.id.onHeart).setVisibility(View.GONE);
                homeLayout.findViewById(R.id.onShare).setVisibility(View.GONE);
                homeLayout.findViewById(R.id.onDelete).setVisibility(View.GONE);
                homeLayout.findViewById(R.id.onSynch).setVisibility(View.GONE);
                if (MyApp.mDevice != null) {
                    if (MyApp.mDevice.getDeviceType() == 1 ||
                            MyApp.mDevice.getDeviceType() == 5 ||
                            MyApp.mDevice.getDeviceType() == 6
                            ) {
                        homeLayout.findViewById(R.id.onAdd).setVisibility(View.GONE);
                    } else {
                        homeLayout.findViewById(R.id.onAdd).setVisibility(View.VISIBLE);

                    }
                }

                break;
            case 4:
                home_image.setChecked(false);
                report_image.setChecked(false);
                curve_image.setChecked(false);
                his_image.setChecked(true);
                homeLayout.findViewById(R.id.onHeart).setVisibility(View.GONE);
                homeLayout.findViewById(R.id.onShare).setVisibility(View.GONE);
                homeLayout.findViewById(R.id.onAdd).setVisibility(View.GONE);
                homeLayout.findViewById(R.id.onDelete).setVisibility(View.VISIBLE);
                if (MyApp.mDevice != null) {
                    if (MyApp.mDevice.getDeviceType() == 2 && !MyApp.NoSync) {
                        homeLayout.findViewById(R.id.onSynch).setVisibility(View.VISIBLE);
                    } else if (MyApp.mDevice.getDeviceType() == 8) {
                        homeLayout.findViewById(R.id.onSynch).setVisibility(View.VISIBLE);
                    } else {
                        homeLayout.findViewById(R.id.onSynch).setVisibility(View.GONE);
                    }
                } else {
                    homeLayout.findViewById(R.id.onSynch).setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Started only in manual mode by onResume: a shake vibrates for 100 ms, clears isSeed so the
     * next selection sends again, and opens the panel.
     */
    private class ShakeLitener implements ShakeListener.OnShakeListener {


        @Override
        public void onShake() {
            //震动检测
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(100);
            HomeFragment.this.isSeed = false;
            if (!userExL.isExpand()) {
                userExL.ExpandOpen();
            }
        }
    }
}
