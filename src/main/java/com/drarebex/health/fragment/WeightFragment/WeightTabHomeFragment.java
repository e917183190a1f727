/*
 * Shows the current user's latest weight and BMI on a progress ring, with a BMI band label and a
 * message about distance from the target weight. On creation it loads the stored record nearest to
 * now. After that it updates from Bluetooth broadcasts and from EventBus FatCloudEvent frames, and
 * saves finished readings to the database, announcing each save with an ACTION_SAVE_RECORD
 * broadcast. The parsers and the save step share the fields countWeight, bmi and userRecord, plus
 * the global MyApp.temp_weight. onCreateView must run first, because it sets the activity and
 * views that the receiver registered in onActivityCreated later uses.
 */
package com.drarebex.health.fragment.WeightFragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.ble.command.Command;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_InfoDAO;
import com.drarebex.health.dao.User_RecordDAO;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.event.FatCloudEvent;
import com.drarebex.health.fragment.BaseFragment;
import com.drarebex.health.relative.AppsLocalConfig;
import com.drarebex.health.relative.PopupWindow_SelectDevice;
import com.drarebex.health.relative.RoundView;
import com.drarebex.health.service.BroadCast;
import com.util.Bitmap.BitmapUtil;
import com.util.dip2px.DensityUtil;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeightTabHomeFragment extends BaseFragment {
    private static final String TAG = WeightTabHomeFragment.class.getSimpleName();
    private TextView deviceName;           /*** 设备名称*/
    private View tabHomeLayout;
    /**
     * BMI band boundaries chosen in init() from the app language; TargetView compares a BMI
     * against them to pick one of four band labels.
     */
    private float bmiRange_1;              /***身高，bmi决定项*/
    private float bmiRange_2;
    private float bmiRange_3;
    /**
     * Most recent parsed scale reading, written by displayData or onEvent and read when
     * ACTION_SEED_USERINFO builds the record to save; it stays null until a frame has been parsed.
     */
    private CountWeight countWeight;
    private RoundView progressBar;         /***进度圈  */
    /**
     * Set only by displayData. While it is null, the save step skips recomputing BMI, so the
     * record keeps whatever BMI the parsers gave it.
     */
    private BigDecimal bmi;                //  bmi
    private TextView bmiReport;            /***报告*/
    private PopupWindow_SelectDevice popDeviceSelect;  /***设备选择弹出框*/
    private TextView tvGoal;               /***目标值*/
    private TextView weighingSign;         /***”请称重“*/
    /**
     * Pending record that the parsers update. The save step replaces it with a new one and sets it
     * to null after a successful insert, so parsers skip it until the next ACTION_SEED_USERINFO.
     */
    private UserRecord userRecord = new UserRecord();
    private Activity activity;
    private User_InfoDAO userInfoDAO = DAOFactory.getUserInfoDAOInstance();
    private User_RecordDAO userRecordDAO = DAOFactory.getUserRecordDAOInstance();
    private float tempKgWeight = -1;
    private float tempLbWeight = -1;
    /**
     * True after a seed request found a full-scale record, reset to false when a new frame is
     * parsed in displayData or the record is not full.
     */
    private boolean isSaved = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before init() and reportView(), because both look up their
        // views from tabHomeLayout.
        tabHomeLayout = inflater.inflate(R.layout.layout_weight_tab_home_inland, container, false);
        activity = getActivity();
        popDeviceSelect = new PopupWindow_SelectDevice(tabHomeLayout);
        init();
        reportView();
        // Paired with unregister in onDestroyView, so onEvent is only delivered while this view
        // exists.
        EventBus.getDefault().register(this);
        return tabHomeLayout;
    }

    private void init() {
        //获取当前的语言环境
        Configuration cf = getResources().getConfiguration();
        String lang = cf.locale.getLanguage();//获取当前应用语言
        // Chinese users get upper boundaries of 24 and 28 and everyone else 25 and 30, so a BMI of
        // 29 is band 4 in Chinese but band 3 otherwise.
        if (lang.equals("zh")) {
            bmiRange_1 = 18.5f;
            bmiRange_2 = 24;
            bmiRange_3 = 28;
        } else {
            bmiRange_1 = 18.5f;
            bmiRange_2 = 25;
            bmiRange_3 = 30;
        }

        progressBar = tabHomeLayout.findViewById(R.id.progressBar);
        weighingSign = tabHomeLayout.findViewById(R.id.weighingSign);
        bmiReport = tabHomeLayout.findViewById(R.id.bmiReport);
        deviceName = tabHomeLayout.findViewById(R.id.deviceName);
        tvGoal = tabHomeLayout.findViewById(R.id.tvGoal);
        progressBar.SetInfo();
        progressBar.setUnitType(MyApp.selectWeightUnit);

        // Icon bounds are 22dp, converted to pixels for this screen's density, because
        // setCompoundDrawables draws a drawable only within bounds already set on it.
        int w = DensityUtil.dip2px(activity, 22);
        int h = DensityUtil.dip2px(activity, 22);
        tvGoal.setText(MyApp.getTargetUnitData());
        progressBar.setIsDisplayTarget(false);
        deviceName.setText(
                MyApp.mDevice == null ?
                        "" :
                        MyApp.mDevice.getDeviceName()
        );
        // Types 1, 5, 6 and any unlisted type use icon_scan1, types 2 and 3 use icon_scan2, and
        // type 4 uses icon_scan3. With no device, the name stays empty and no icon is set.
        if (MyApp.mDevice != null)
            switch (MyApp.mDevice.getDeviceType()) {
                case 1:
                case 6:
                case 5: {
                    Drawable drawable = BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_scan1)
                            , 0, 0, w, h);
                    deviceName.setCompoundDrawables(drawable, null, null, null);
                }

                break;
                case 2: {
                    Drawable drawable = BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_scan2)
                            , 0, 0, w, h);
                    deviceName.setCompoundDrawables(drawable, null, null, null);
                }
                break;
                case 3: {
                    Drawable drawable = BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_scan2)
                            , 0, 0, w, h);
                    deviceName.setCompoundDrawables(drawable, null, null, null);
                }
                break;
                case 4: {
                    Drawable drawable = BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_scan3)
                            , 0, 0, w, h);
                    deviceName.setCompoundDrawables(drawable, null, null, null);
                }
                break;
                default: {
                    Drawable drawable = BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_scan1)
                            , 0, 0, w, h);
                    deviceName.setCompoundDrawables(drawable, null, null, null);
                }
            }


        // The id check means only the device name view opens the device-selection popup.
        deviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.deviceName:
                        popDeviceSelect.show();
                        break;
                }
            }
        });

    }

    private void reportView() {
        Calendar  cal = Calendar.getInstance();
        UserRecord  userRecord = null;
        try {
            // If the user or device is missing, or the DAO fails, the call throws inside the try.
            // The local record then stays null and the view falls back to the empty state. This
            // local variable shadows the userRecord field, so the pending record is untouched.
            userRecord = userRecordDAO.queryNearByUserDate(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(), cal.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (userRecord != null) {
            // Kg, lb and BMI come from the stored record, and the ring then takes the unit
            // currently selected in MyApp.
            progressBar.setWeight(new BigDecimal(userRecord.getWeight().getKgWeight()), new BigDecimal(userRecord.getWeight().getLbWeight()), new BigDecimal(userRecord.getBmi()));
            progressBar.setUnitType(MyApp.selectWeightUnit);
            // A stored weight of 0 kg counts as "not weighed": the prompt is shown and the report
            // hidden.
            if (userRecord.getWeight().getKgWeight() == 0) {
                weighingSign.setVisibility(View.VISIBLE);
                bmiReport.setVisibility(View.GONE);
            } else {
                weighingSign.setVisibility(View.GONE);
                bmiReport.setVisibility(View.VISIBLE);
                // Both weights are rounded to one decimal before subtracting. For example, 72.46
                // and 70.0 become 72.5 and 70.0, a difference of 2.5.
                float comparison = new BigDecimal(userRecord.getWeight().getKgWeight()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()
                        - new BigDecimal(MyApp.mUser.getTargetWeight().getKgWeight()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                float diffKgWeight = new BigDecimal(comparison).abs().setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                // comparison is reused to hold the record's rounded kg weight, which TargetView
                // compares with the target.
                comparison = new BigDecimal(userRecord.getWeight().getKgWeight()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                float kgWeight = new BigDecimal(userRecord.getWeight().getLbWeight()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                float targetKgWeight = new BigDecimal(MyApp.mUser.getTargetWeight().getKgWeight()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                // The second argument is the record's lb weight rounded to one decimal; TargetView
                // passes it on to MyApp.getTargetDiffWeight.
                TargetView(comparison, kgWeight, targetKgWeight, new BigDecimal(userRecord.getBmi()));
            }

            return;
        }
        // No record found: the ring is zeroed before the unit is applied, then clearUI resets the
        // labels.
        progressBar.setWeight(new BigDecimal(0), new BigDecimal(0), new BigDecimal(0));
        progressBar.setUnitType(MyApp.selectWeightUnit);
        clearUI();
    }

    private void clearUI() {
        progressBar.setWeight(new BigDecimal(0), new BigDecimal(0), new BigDecimal(0));
        weighingSign.setVisibility(View.VISIBLE);
        bmiReport.setVisibility(View.GONE);
        // With all zeros, the BMI is below every boundary and the target branch is "under" unless
        // the target is 0. The text is set anyway, but bmiReport is hidden just above.
        TargetView(0f, 0f, 0f, new BigDecimal(0));
    }

    @SuppressLint({"StringFormatMatches", "StringFormatInvalid"})
    private void TargetView(float comparison, float diffKgWeight, float targetKgWeight, BigDecimal bmi) {
        String strTarget;
        // Inputs are already rounded to one decimal, so equality means the same tenth; 70.04 and
        // 70.0 both reach 70.0 and give the reach-target text. Locale.ENGLISH keeps number
        // formatting independent of the device language.
        if (comparison > targetKgWeight) {
            //超出目标
            strTarget = String.format(Locale.ENGLISH, getString(R.string.overTarget), MyApp.getTargetUnitData(),
                    MyApp.getTargetDiffWeight(new BigDecimal(comparison),
                            new BigDecimal(diffKgWeight),
                            MyApp.division));
        } else if (comparison == targetKgWeight) {
            //达到目标
            strTarget = String.format(Locale.ENGLISH, getString(R.string.reachTarget), MyApp.mUser.getSex());

        } else {
            //未到目标
            strTarget = String.format(Locale.ENGLISH, getString(R.string.unreachTarget), MyApp.getTargetUnitData(),
                    MyApp.getTargetDiffWeight(new BigDecimal(comparison),
                            new BigDecimal(diffKgWeight),
                            MyApp.division));
        }

        // Lower bounds are inclusive: a BMI exactly at bmiRange_2 falls into the third label, not
        // the second.
        if (bmi.floatValue() < bmiRange_1) {
            bmiReport.setText(getString(R.string.bmiRange1) + strTarget);
        } else if ((bmi.floatValue() >= bmiRange_1) && (bmi.floatValue() < bmiRange_2)) {
            bmiReport.setText(getString(R.string.bmiRange2) + strTarget);
        } else if ((bmi.floatValue() >= bmiRange_2) && (bmi.floatValue() < bmiRange_3)) {
            bmiReport.setText(getString(R.string.bmiRange3) + strTarget);
        } else {
            bmiReport.setText(getString(R.string.bmiRange4) + strTarget);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here, using the activity saved in onCreateView, and unregistered in
        // onDestroy. Only senders holding BroadCast.RECEIVER_PERMISSION can deliver to it.
        activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), BroadCast.RECEIVER_PERMISSION, null);
    }

    /**
     * Every action onReceive handles must be added here, or its broadcast never arrives.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DATA_NOTI");             /***通知*/
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE");        /***接受数据可用*/
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SEED_USERINFO");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DEVICE_NOTI");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SAVE_DISCONNECT_IB_DATA");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_GATT_SERVICES_DISCOVERED");
        return intentFilter;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onActivityCreated; it uses the same activity because the
        // receiver was registered on it.
        activity.unregisterReceiver(mGattUpdateReceiver);

    }


    /**
     * Runs on the main thread, so it can update views directly. It dispatches on the intent
     * action; ACTION_DATA_NOTI is accepted but does nothing.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.supra_elektronik.BodyMonitor.ACTION_DATA_NOTI".equals(action)) {

            } else if ("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE".equals(action)) {
                // The raw frame arrives as a '-' separated string of hex pairs and is parsed by
                // displayData.
                String data = intent.getStringExtra("com.supra_elektronik.BodyMonitor.EXTRA_DATA");
                displayData(data);
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_SAVE_DISCONNECT_IB_DATA".equals(action)) {
                /***蓝牙已断开，提交IB检测数据*/
                Log.i("ib体重", "ACTION_SAVE_DISCONNECT_IB_DATA");

                // The record comes as a Serializable in a nested bundle. It is saved only if
                // present and full-scale, and no duplicate check against MyApp.temp_weight is made
                // here.
                Bundle bundle = intent.getBundleExtra("Bundle");
                UserRecord userIB = (UserRecord) bundle.getSerializable("userIB");
                if (userIB != null && userIB.isScaleFull()) {
                    userRecordDAO.insert(activity, userIB);
                    UserInfo userInfo = MyApp.mUser;
                    // The shared user object is updated in memory and in the database, so other
                    // screens see the new current weight.
                    userInfo.setCurrentWeight(userIB.getWeight().getKgWeight());
                    userInfoDAO.update(activity, userInfo);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("weight", String.valueOf(userIB.getWeight().getKgWeight()));
                    BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_SAVE_RECORD", bundle1);
                }

            } else if ("com.supra_elektronik.BodyMonitor.ACTION_SEED_USERINFO".equals(action)) {

                /***蓝牙称检测结束后，启动保存，保存到数据库*/
                userRecord = new UserRecord();
                // The record is assembled from the current user, the current device type, the
                // current time and the last parsed countWeight.
                userRecord.setUserId(MyApp.mUser.getId());
                userRecord.setDataType(MyApp.mDevice.getDeviceType());
                userRecord.setSignDate(Calendar.getInstance().getTime());
                userRecord.setWeight(countWeight);

                if (bmi != null) {
                    // CountBmi receives the weight in tenths of a kilogram, so 70.5 kg is passed
                    // as 705, the same scale displayData passes.
                    bmi = MyApp.mUser.CountBmi(countWeight.getKgWeight() * 10);
                    userRecord.setBmi(bmi.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
                }

                if ( userRecord != null && userRecord.isScaleFull()) {
                    // Repeated seeds for an unchanged reading are not inserted twice, because
                    // MyApp.temp_weight keeps the last saved kg. It is reset to -100, which no
                    // parsed weight can equal, so the next reading is always saved.
                    if (userRecord.getWeight().getKgWeight() != MyApp.temp_weight) {
                        MyApp.temp_weight = userRecord.getWeight().getKgWeight();
                        userRecord.setBirthDate(MyApp.mUser.getBirthDate());
                        userRecord.setCountHeight(MyApp.mUser.getCountHeight());
                        userRecord.setName(MyApp.mUser.getName());
                        userRecord.setSex(MyApp.mUser.getSex());

                        userRecordDAO.insert(activity, userRecord);
                        UserInfo userInfo = MyApp.mUser;
                        userInfo.setCurrentWeight(userRecord.getWeight().getKgWeight());
                        userInfoDAO.update(activity, userInfo);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("weight", String.valueOf(userRecord.getWeight().getKgWeight()));
                        BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_SAVE_RECORD", bundle1);
                        // Clearing the pending record stops the parsers from writing into it until
                        // the next seed creates a new one.
                        userRecord = null;
                    }
                    isSaved=true;
                }else{
                    isSaved=false;
                }
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)) {
                /***切换用户*/
                progressBar.invalidate();
                // 2: connected
                if (MyApp.mBluetoothLeService.mConnectionState != 2)
                    reportView();
                // Refreshes the target text for the newly selected user. The stored record is
                // reloaded above only when the connection state is not 2, so a connected scale
                // keeps showing its live value.
                tvGoal.setText(MyApp.getTargetUnitData());

            } else if ("com.supra_elektronik.BodyMonitor.ACTION_DEVICE_NOTI".equals(action)) {
                /***切换设备通知*/
                popDeviceSelect.notiChange();

            } else if ("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)) {
                /***切换单位*/
                progressBar.setUnitType(MyApp.selectWeightUnit);
                // After a unit change, the stored record is reloaded so the ring and target text
                // are drawn again in the new unit.
                reportView();
                tvGoal.setText(MyApp.getTargetUnitData());

            } else if ("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE".equals(action)) {
                // Any change to user data may change the BMI and target, so the view is redrawn
                // from the stored record.
                progressBar.invalidate();
                reportView();
                tvGoal.setText(MyApp.getTargetUnitData());
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_GATT_DISCONNECTED".equals(action)) {

                /***体重秤连接断开*/
                weighingSign.setText(getString(R.string.pleaseWeigh2));
                // Resetting temp_weight lets the first reading after reconnecting be saved even if
                // it equals the last one.
                MyApp.temp_weight = -100;
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // Once services are found the scale can measure, so the prompt switches to the
                // ready-to-weigh text.
                weighingSign.setText(getString(R.string.pleaseWeigh));
            }

        }
    };

    /**
     * Returns null until onCreateView has run.
     */
    public View getTabHomeLayout() {
        return tabHomeLayout;
    }

    private void displayData(String data) {
        // Without a selected device, frames are ignored, since the device type decides the frame
        // format.
        if (null == MyApp.mDevice)
            return;
        if (data != null) {
            String[] dataCodes = data.split("-");
            Log.d(TAG, "displayData: " + data);
            // A frame needs more than 7 pairs, because indexes up to 6 are read.
            if (dataCodes.length > 7) {
                // Only device types 1, 5 and 6 are parsed; frames from other types change nothing.
                switch (MyApp.mDevice.getDeviceType()) {
                    case 1:
                    case 5:
                    case 6: {
                        // The header and flag checks use substring containment, so a code passes
                        // if it appears inside the literal, such as "A5" or "AA" for the second
                        // pair.
                        if ("A5-AA".contains(dataCodes[1]) && (dataCodes[0].equals("FF")) && (
                                "A0-AA".contains(dataCodes[6])))
                        {
                            isSaved=false;
                            // A new CountWeight for each accepted frame, so a record saved earlier
                            // keeps its own values.
                            countWeight = new CountWeight();
                            // Flag A0 resets MyApp.temp_weight so the next seed can save even an
                            // unchanged weight.
                            if ("A0".equalsIgnoreCase(dataCodes[6])) {
                                MyApp.temp_weight = -100f;
                            }
                            String tempInterim;
                            // Two pairs join into one 16-bit hex number in tenths. For example,
                            // "02" and "BC" give 0x02BC = 700, which is 70.0 kg after dividing by
                            // 10 with half-up rounding to one decimal.
                            tempInterim = dataCodes[2] + dataCodes[3];
                            BigDecimal tempBigKgWeight = new BigDecimal(Integer.valueOf(tempInterim, 16));
                            tempKgWeight = tempBigKgWeight.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP).floatValue();
                            countWeight.setKgWeight(tempBigKgWeight.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP).floatValue(), true);
                            tempInterim = dataCodes[4] + dataCodes[5];
                            BigDecimal tempBigLbWeight = new BigDecimal(Integer.valueOf(tempInterim, 16));
                            tempLbWeight = tempBigLbWeight.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP).floatValue();
                            countWeight.setLbWeight(tempBigLbWeight.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP).floatValue());
                            if (userRecord != null)
                                userRecord.setWeight(countWeight);
                            // BMI is computed from the raw tenths value, not the divided
                            // kilograms.
                            bmi = MyApp.mUser.CountBmi(tempBigKgWeight.floatValue());
                            if (userRecord != null)
                                userRecord.setBmi(bmi.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());

                            // The ring gets the already-divided kg and lb values and the unrounded
                            // BMI.
                            progressBar.setWeight(tempBigKgWeight.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP),
                                    tempBigLbWeight.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP), bmi);
                            progressBar.setUnitType(MyApp.selectWeightUnit);

                            // A raw value of 0 means nothing is on the scale, so the prompt is
                            // shown instead of the report.
                            if (tempBigKgWeight.intValue() == 0) {
                                weighingSign.setVisibility(View.VISIBLE);
                                bmiReport.setVisibility(View.GONE);
                            } else {
                                // INVISIBLE keeps the prompt's layout space here, while reportView
                                // uses GONE, so the layout can shift differently.
                                weighingSign.setVisibility(View.INVISIBLE);
                                bmiReport.setVisibility(View.VISIBLE);
                                // The arguments are rounded kg, rounded lb and the target kg; the
                                // lb value fills the diff parameter.
                                TargetView(new BigDecimal(countWeight.getKgWeight()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue(),
                                        new BigDecimal(countWeight.getLbWeight()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue(),
                                        new BigDecimal(MyApp.mUser.getTargetWeight().getKgWeight()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue(),
                                        bmi);
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Delivered on the main thread because it updates views. The register and unregister calls
     * bound it to the view's lifetime.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FatCloudEvent mEvent) {

        // The event carries a Command; its frame becomes the '-'-separated hex pairs read below.
        String data = ((Command) mEvent.obj).getComStr().replaceAll("(..)(?!$)", "$1-");
        if (data != null) {
            // The regex adds a dash after every pair except the last, so "A1B2C3" becomes
            // "A1-B2-C3". The frame must have at least seven pairs before indexes 5 and 6 are
            // read; the 13-pair check applies only in the 80 branch.
            String[] dataCodes = data.split("-");
            switch (dataCodes[5]) {
                case "03": {
                    switch (dataCodes[6]) {
                        case "81":
                            break;
                        case "80": {
                            //809DB60000CABC
                            if (dataCodes.length < 13)
                                return;
                            countWeight = new CountWeight();
                            // Pairs 7-8 give the kg weight and pairs 9-10 the lb weight, each in
                            // tenths of a unit, as 16-bit hex.
                            int kgWeight = Integer.valueOf(dataCodes[7] + dataCodes[8], 16);
                            int lbWeight = Integer.valueOf(dataCodes[9] + dataCodes[10], 16);
                            // Zero is kept as exactly 0; otherwise tenths are divided by 10 and
                            // rounded to one decimal, so 705 becomes 70.5.
                            countWeight.setKgWeight(kgWeight == 0 ?
                                    0 :
                                    new BigDecimal(kgWeight /
                                            10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());

                            countWeight.setLbWeight(lbWeight == 0 ?
                                    0 :
                                    new BigDecimal(lbWeight /
                                            10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
                            // Raw values above 3000 (300.0 kg) are ignored entirely, so no view or
                            // record is updated.
                            if (kgWeight <= 3000) {
                                if (kgWeight == 0) {
                                    weighingSign.setVisibility(View.VISIBLE);
                                    bmiReport.setVisibility(View.GONE);
                                } else {
                                    weighingSign.setVisibility(View.INVISIBLE);
                                    bmiReport.setVisibility(View.VISIBLE);
                                }

                                // A weight radius read from local config is used to match stored
                                // users whose weight is close to this reading.
                                int radius = (Integer) AppsLocalConfig.readConfig(activity,
                                        "sp",
                                        "NearWeight3", 2, 1);
                                List<UserInfo> users = userInfoDAO.queryByNearWeight(activity,
                                        countWeight.getKgWeight(),
                                        radius);
                                // The active user switches only when exactly one stored user
                                // matches. With zero or several matches, the current user stays.
                                if (users.size() == 1)
                                    MyApp.setmUser(users.get(0));
                                // This local bmi shadows the field, so this path never sets the
                                // field that the save step checks.
                                BigDecimal bmi = MyApp.mUser.CountBmi(countWeight.getKgWeight() * 10);
                                // The pending record, if any, receives this reading so a later
                                // seed can save it; the matched-user list is logged as JSON.
                                if (userRecord != null) {
                                    userRecord.setWeight(countWeight);
                                    userRecord.setBmi(bmi.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
                                    Log.e(TAG, new Gson().toJson(users));
                                }
                                // The ring uses the same one-decimal kg and lb values stored in
                                // countWeight.
                                progressBar.setWeight(new BigDecimal(kgWeight /
                                        10f).setScale(1, BigDecimal.ROUND_HALF_UP), new BigDecimal(lbWeight /
                                        10f).setScale(1, BigDecimal.ROUND_HALF_UP), bmi);

                                progressBar.setUnitType(MyApp.selectWeightUnit);

                                // The arguments are rounded kg, rounded lb and the target kg, read
                                // from MyApp.mUser after any user switch above.
                                TargetView(new BigDecimal(countWeight.getKgWeight()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue(),
                                        new BigDecimal(countWeight.getLbWeight()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue(),
                                        new BigDecimal(MyApp.mUser.getTargetWeight().getKgWeight()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue(),
                                        bmi);
                            }
                        }
                        break;
                    }
                    break;
                }
            }
        }
    }
}
