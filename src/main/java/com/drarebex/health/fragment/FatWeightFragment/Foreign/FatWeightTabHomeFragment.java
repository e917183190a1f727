/*
 * Drives the weighing home screen: it takes live and stored readings from a Bluetooth scale, shows
 * weight, BMI and body-composition figures, and saves records through the user, record and device
 * DAOs. Text frames of hyphen-separated hex tokens arrive through mGattUpdateReceiver and go to
 * displayData for live readings, or to displayHisData while MyApp.IsSyncing is set. Parsed command
 * objects arrive as FatCloudEvent, and bean readings arrive as BroadCastEvent, both through
 * EventBus on the main thread. The paths share userRecord, tempCountWeight and MyApp's current
 * user and device. Most saves insert the record, update the user's current weight, send
 * ACTION_SAVE_RECORD and null userRecord, while a fat result outside 4-75 % sets isForbid and
 * opens popFailWeightView, which blocks further readings until it closes.
 */
package com.drarebex.health.fragment.FatWeightFragment.Foreign;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.ble.command.Command;
import com.drarebex.health.ble.command.DivisionUtil;
import com.drarebex.health.ble.command.FinalWeightData;
import com.drarebex.health.ble.command.TempWeightData;
import com.drarebex.health.dao.Ble_DeviceDAO;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_InfoDAO;
import com.drarebex.health.dao.User_RecordDAO;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.entity.DeleteRecord;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.event.BroadCastEvent;
import com.drarebex.health.event.FatCloudEvent;
import com.drarebex.health.fragment.BaseFragment;
import com.drarebex.health.relative.ExpandableLayout;
import com.drarebex.health.relative.NewCountMetricalData;
import com.drarebex.health.relative.PopupWindow_SelectDevice;
import com.drarebex.health.relative.RangeView;
import com.drarebex.health.relative.RoundView;
import com.drarebex.health.service.BroadCast;
import com.drarebex.health.service.BroadCastDataBean;
import com.drarebex.health.utils.FatInterceptor;
import com.drarebex.health.utils.PopFailWeightView;
import com.util.Bitmap.BitmapUtil;
import com.util.dip2px.DensityUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import razerdp.basepopup.BasePopupWindow;

public class FatWeightTabHomeFragment extends BaseFragment {
    private static final String TAG = "FatWeightTabHomeFragmen";
    /**
     * Used by the E2 branch of displayHisData, which replaces it with a fresh instance before
     * building each frame's date.
     */
    Calendar cal = Calendar.getInstance();
    /**
     * History records from final-weight commands whose flag is neither 00 nor ff; onEvent writes
     * them to the database and clears the list when a final-weight command with flag ff arrives.
     */
    List<UserRecord> sysRecords = new ArrayList<>();
    PopFailWeightView popFailWeightView;
    /**
     * weightFail sets isForbid while popFailWeightView is up, and the popup's dismiss and click
     * listeners clear it. While it is set, onBroadCast, reportView and the final-weight branch of
     * onEvent return early. Both fields are static, so every instance of the fragment shares them.
     */
    public static boolean isShow, isForbid;
    /**
     * Live record being assembled from the current reading. Each save path inserts it and then
     * sets it to null, so every step that adds to it checks for null first; ACTION_SEED_USERINFO,
     * the command handlers and the save helpers start new ones.
     */
    private UserRecord userRecord = null;
    public static int isAc;
    private User_InfoDAO userInfoDAO = DAOFactory.getUserInfoDAOInstance();

    private User_RecordDAO userRecordDAO = DAOFactory.getUserRecordDAOInstance();
    private Ble_DeviceDAO bleDeviceDAO = DAOFactory.getBleDeviceDAOInstance();

    private TextView weighingSign;
    private TextView fatNum, moistureNum, muscleNum, boneNum, proteinNum, bmrNum, amrNum;
    private TextView deviceName;
    private RoundView progressBar;
    private RangeView fatRange, moistureRange, muscleRange;
    private ExpandableLayout fatExpLayout, moistureExpLayout, muscleExpLayout;
    private TextView healthGrade, bodyAge;

    private PopupWindow_SelectDevice popDeviceSelect;

    /**
     * 体脂返回的歷史記錄
     */
    private UserRecord hisUserRecord;
    /**
     * Kilogram weight of the previous A0 frame in displayData, compared with the next one to count
     * how many identical readings came in a row.
     */
    private float tempWeight;
    /**
     * E1存的是index编号
     */
    private int indexNumE1 = -1;
    /**
     * E2存的是index编号
     */
    private int indexNumE2 = -2;

    private Activity activity;
    private View tabHomeLayout;
    /**
     * 暂存同步过来的历史记录
     */
    private List<UserRecord> communRecrordList = new ArrayList<UserRecord>();

    /**
     * Latest weight from any live path. timeOutRunnable saves it as a weight-only record, and the
     * final-weight branch of onEvent uses it as the record's weight when it is set and then nulls
     * it.
     */
    CountWeight tempCountWeight;

    /**
     * Routes the scale service's broadcasts by action. Data frames go to displayData or, while
     * MyApp.IsSyncing is set, to displayHisData; the other actions start a live record, redraw
     * views or change the weighing prompt.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.supra_elektronik.BodyMonitor.ACTION_DATA_NOTI".equals(action)) {
                // Notification frames are dropped before the data branch, so they never reach
                // either parser.
                return;
            }
            if ("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE".equals(action)) {
                if (!MyApp.IsSyncing) {
                    displayData(intent.getStringExtra("com.supra_elektronik.BodyMonitor.EXTRA_DATA"));
                } else {
                    displayHisData(intent.getStringExtra("com.supra_elektronik.BodyMonitor.EXTRA_DATA"));
                }
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_SEED_USERINFO".equals(action)) {
                // A fresh live record stamped with the current time; the frames that follow in
                // displayData fill it in.
                userRecord = new UserRecord();
                userRecord.setUserId(MyApp.mUser.getId());
                userRecord.setDataType(MyApp.mDevice.getDeviceType());
                userRecord.setSignDate(Calendar.getInstance().getTime());
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_DEVICE_NOTI".equals(action)) {
                popDeviceSelect.notiChange();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)) {
                // A unit switch only changes how values are drawn, so the latest stored record is
                // redrawn in the new unit.
                progressBar.setUnitType(MyApp.selectWeightUnit);
                reportView();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)) {
                progressBar.invalidate();
                fatRange.invalidate();
                moistureRange.invalidate();
                muscleRange.invalidate();
                fatRange.SetInfo(1, 0);
                moistureRange.SetInfo(2, 0);
                muscleRange.SetInfo(3, 0);
                // The range views are reset in every case, but the stored record is only redrawn
                // when mConnectionState is not 2.
                if (MyApp.mBluetoothLeService.mConnectionState != 2) {
                    reportView();
                }
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE".equals(action)) {
                progressBar.invalidate();
                fatRange.SetInfo(1, 0);
                moistureRange.SetInfo(2, 0);
                muscleRange.SetInfo(3, 0);
                reportView();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_GATT_DISCONNECTED".equals(action)) {
                weighingSign.setText(getString(R.string.pleaseWeigh2));
                // History gathered before the link dropped is merged here rather than waiting for
                // an F0 frame; an empty list skips the database work.
                if (communRecrordList != null && communRecrordList.size() > 0) {
                    sycDB();
                }
                reportView();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                weighingSign.setText(getString(R.string.pleaseWeigh));
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_GATT_CONNECTED".equals(action)) {
                weighingSign.setText(getString(R.string.pleaseWeigh));
            }
        }
    };

    /**
     * Created when the fragment is constructed, so it posts to that thread's looper.
     * timeOutRunnable runs on it, and each path removes any pending run before it posts a new one.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes both registrations made in onActivityCreated, so each view lifetime registers the
        // receiver and the subscriber once.
        activity.unregisterReceiver(mGattUpdateReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("fragment", "onCreateView");
        super.onCreate(savedInstanceState);
        tabHomeLayout = inflater.inflate(R.layout.fragment_fat_weight_tab_home_foreign, container, false);
        activity = getActivity();
        progressBar = (RoundView) tabHomeLayout.findViewById(R.id.progressBar);
        progressBar.SetInfo();
        progressBar.setUnitType(MyApp.selectWeightUnit);
        popDeviceSelect = new PopupWindow_SelectDevice(tabHomeLayout);
        // init binds every view field, so it has to run before reportView and before any broadcast
        // or event handler writes to the views.
        init();
        reportView();
        // The failure popup lets the user keep or drop a reading whose fat result was rejected.
        popFailWeightView = new PopFailWeightView(activity);
        popFailWeightView.setPopupGravity(Gravity.CENTER);
        popFailWeightView.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isForbid = false;
            }
        });
        // A positive choice saves the pending userRecord through saveBorderData; either way
        // isForbid is cleared so readings are handled again.
        popFailWeightView.setOnClickViewListener((popup, isSave) -> {
            popup.dismiss();
            if (isSave) {
                saveBorderData();
            }
            isForbid = false;
        });
        return tabHomeLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both registrations happen after onCreateView has set activity and bound the views that
        // the handlers write to.
        EventBus.getDefault().register(this);
        // The permission argument means only senders holding BroadCast.RECEIVER_PERMISSION reach
        // the receiver.
        activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), BroadCast.RECEIVER_PERMISSION, null);
    }

    /**
     * Lists every action the receiver may see; an action handled in onReceive also has to be added
     * here, or it is never delivered.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DATA_NOTI");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DEVICE_NOTI");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SEED_USERINFO");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_ADD_USER");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_GATT_SERVICES_DISCOVERED");
        return intentFilter;
    }

    /**
     * User whose rejected reading waits in popFailWeightView; saveBorderData hands it to refreshUI
     * and then clears it.
     */
    UserInfo TempuserInfo;

    /**
     * Set in onBroadCast before saveBroadcastData reads its end data.
     */
    FatInterceptor fatInterceptor;
    /**
     * 同步標識符
     */
    boolean syc21;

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
    public void onStop() {
        super.onStop();
    }

    /**
     * Builds history records from frames of at least eight hex tokens, where ss[6] names the frame
     * type and ss[2] to ss[5] hold its values. A group carries weight (AA), body values (B0 to B3,
     * C0, D0), a user number (E0) and two index frames (E1, E2), the second with the date. Once
     * the record is complete and both indexes agree, it joins communRecrordList, and an F0 frame
     * merges the list through sycDB.
     */
    private void displayHisData(String data) {
        if (data == null) {
            return;
        }
        Log.i(TAG, "同步数据" + data);
        String[] ss = data.split("-");
        // With eight tokens or fewer, ss[7] is out of range, so such frames are skipped before any
        // index is read.
        if (ss.length <= 7) {
            return;
        }
        // 新一组历史数据的开始
        if ((ss[7].equals("20") && ss[2].equals("20")) || (ss[7].equals("21") && ss[2].equals("21"))) {
            // Matching 20 or 21 in both ss[7] and ss[2] starts a fresh record and puts the two
            // indexes back at their different start values; a 21 group also sets syc21, which
            // later lets any F0 frame end the sync.
            hisUserRecord = new UserRecord();
            hisUserRecord.setUserId(MyApp.mUser.getId());
            hisUserRecord.setDataType(MyApp.mDevice.getDeviceType());
            indexNumE1 = -1;
            indexNumE2 = -2;
            if (ss[2].equals("21")) {
                syc21 = true;
            }
        }
        if (ss[6].equals("AA")) {
            // Expects at least eight "-"-separated tokens, as checked above.
            CountWeight hisCountWeight = new CountWeight();
            // Two tokens form one 16-bit value in tenths: tokens 02 and BC give 0x02BC = 700,
            // stored on the next line as 70.0 kg. The pound value is built the same way from ss[4]
            // and ss[5].
            BigDecimal kgValue = new BigDecimal(Integer.valueOf(ss[2] + ss[3], 16).intValue());
            hisCountWeight.setKgWeight(kgValue.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP).floatValue(), true);
            hisCountWeight.setLbWeight(new BigDecimal(Integer.valueOf(ss[4] + ss[5], 16).intValue())
                    .divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP).floatValue());
            if (MyApp.mUser != null) {
                BigDecimal BMI = MyApp.mUser.CountBmi(kgValue.floatValue());
                // Only weights under 200 kg are kept. The BMI comes from the raw tenths value, 700
                // in the example above, and is rounded to one decimal.
                if (hisCountWeight.getKgWeight() < 200 && hisUserRecord != null) {
                    hisUserRecord.setWeight(hisCountWeight);
                    hisUserRecord.setBmi(BMI.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
                }
            }
        }
        if (ss[6].equals("B0") && hisUserRecord != null) {
            String fat = ss[2] + ss[3];
            String moisture = ss[4] + ss[5];
            Log.i("roshen", "hisUserRecord.setFatPercent" + Integer.valueOf(fat, 16));
            Log.i("roshen", "hisUserRecord.setMoisturePercent" + Integer.valueOf(moisture, 16));
            // Fat and moisture stay in tenths of a percent: tokens 00 and EB give 235, which the
            // display code shows as 23.5%.
            hisUserRecord.setFatPercent(Integer.valueOf(fat, 16).intValue());
            hisUserRecord.setMoisturePercent(Integer.valueOf(moisture, 16).intValue());
        }
        if (ss[6].equals("B1") && hisUserRecord != null) {
            hisUserRecord.setVisceral(Integer.valueOf(ss[2] + ss[3], 16).intValue());
            hisUserRecord.setMoistureWeight(Integer.valueOf(ss[4] + ss[5], 16).intValue());
        }
        if (ss[6].equals("B2") && hisUserRecord != null) {
            // LBM needs a nonzero fat value and a weight, so it is only derived when the B0 and AA
            // frames of the group came before this one.
            hisUserRecord.setProteinPercent(Integer.valueOf(ss[4] + ss[5], 16).intValue());
            if (hisUserRecord.getFatPercent() != 0 && hisUserRecord.getWeight() != null) {
                hisUserRecord.setLbm(
                        new BigDecimal(hisUserRecord.getWeight().getKgWeight() * 10 * (1 - (hisUserRecord.getFatPercent() / 1000)))
                                .setScale(0, BigDecimal.ROUND_HALF_UP).intValue()
                );
            }
        }
        if (ss[6].equals("B3") && hisUserRecord != null) {
            // Body age and health grade each come from a single token, ss[3] and ss[5].
            int bodyAge = Integer.valueOf(ss[3], 16);
            hisUserRecord.setBodyAge(bodyAge);
            int healthGrade = Integer.valueOf(ss[5], 16);
            hisUserRecord.setHealthGrade(healthGrade);
        }
        if (ss[6].equals("C0") && hisUserRecord != null) {
            String muscle = ss[2] + ss[3];
            // The bone value reads ss[5] before ss[4], the reverse of the other pairs, so tokens
            // 12 in ss[4] and 00 in ss[5] give 0x0012 = 18.
            String bone = ss[5] + ss[4];
            Log.i("roshen", "hisUserRecord.setMusclePercent" + Integer.valueOf(muscle, 16));
            Log.i("roshen", "hisUserRecord.setBonePercent" + Integer.valueOf(bone, 16));
            hisUserRecord.setMusclePercent(Integer.valueOf(muscle, 16).intValue());
            hisUserRecord.setBonePercent(Integer.valueOf(bone, 16).intValue());
        }
        if (ss[6].equals("D0") && hisUserRecord != null) {
            int scaleValue = Integer.valueOf(ss[2] + ss[3], 16);
            if (hisUserRecord.getWeight() == null) {
                // Without a weight, the BMR formula has no input, so the frame is dropped and the
                // method returns before the completeness check.
                return;
            }
            // The scale sends one metabolic figure. It is compared with the BMR and AMR computed
            // from the user's sex, weight, height and age, and it is stored in whichever slot it
            // lies closer to, while the other slot keeps the computed value. With a computed BMR
            // of 1500 and AMR of 2100, a scale value of 2050 is 50 from AMR and 550 from BMR, so
            // BMR stays 1500 and AMR becomes 2050.
            int bmr = UserInfo.ScaleBMRWithGender(MyApp.mUser.getSex(), hisUserRecord.getWeight().getKgWeight(),
                    MyApp.mUser.getCountHeight().getCmHeight(), MyApp.mUser.getAge());
            float amr = UserInfo.ScaleAMRWithGender(MyApp.mUser.getSex(), bmr);
            if (Math.abs(bmr - scaleValue) > Math.abs(amr - scaleValue)) {
                hisUserRecord.setBmr(bmr);
                hisUserRecord.setAmr(scaleValue);
            } else {
                hisUserRecord.setBmr(scaleValue);
                hisUserRecord.setAmr((int) amr);
            }
        }
        if ("E0".equals(ss[6])) {
            // E0 carries the scale's user number in ss[3], the user's u_id (the number the
            // history request asked for). A group for another user is discarded by starting an
            // empty record and resetting both indexes.
            int scaleUserId = Integer.valueOf(ss[3], 16);
            if (!String.valueOf(scaleUserId).equals(MyApp.mUser.getU_id())) {
                Log.d(TAG, "displayHisData: 过滤：当前num:" + MyApp.mUser.getId() + "    EO:" + scaleUserId);
                hisUserRecord = new UserRecord();
                hisUserRecord.setUserId(MyApp.mUser.getId());
                hisUserRecord.setDataType(MyApp.mDevice.getDeviceType());
                indexNumE1 = -1;
                indexNumE2 = -2;
            }
        }
        if (ss[6].equals("E1")) {
            // E1 stores its index from ss[5]; the group only closes when E2 later reports the same
            // index.
            indexNumE1 = Integer.valueOf(ss[5], 16);
            Log.i("roshen", "indexNumE1==" + indexNumE1);
        }
        if (ss[6].equals("E2")) {
            // E2 carries a year offset in ss[2], a 16-bit day of the year in ss[3] and ss[4], and
            // the group index in ss[5]. The calendar is set to January and then to that day of the
            // year, and the date is formatted and parsed back through MyApp.defaultDF to become
            // the sign date.
            int year = Integer.valueOf(ss[2], 16).intValue() + 2000;
            int dayOfYear = Integer.valueOf(ss[3] + ss[4], 16);
            indexNumE2 = Integer.valueOf(ss[5], 16);
            cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, 0);
            cal.set(Calendar.DAY_OF_YEAR, dayOfYear);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            String date = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH);
            try {
                if (hisUserRecord != null) {
                    hisUserRecord.setSignDate(MyApp.defaultDF.parse(date));
                }
            } catch (ParseException e) {
                e.printStackTrace();
                Log.i("roshen", "hisUserRecord.setSign_date" + hisUserRecord.getSignDate());
            }
        }
        if (hisUserRecord != null) {
            // A record counts as complete when weight, fat, muscle, moisture, bone, BMR and sign
            // date are all present and E1 has been seen. E2's index starts at -2, and hex parsing
            // gives no negatives, so the two indexes only agree after E1 and E2 have both reported
            // the same value.
            if (hisUserRecord.getWeight() != null && hisUserRecord.getFatPercent() > 0
                    && hisUserRecord.getMusclePercent() > 0 && hisUserRecord.getMoisturePercent() > 0
                    && hisUserRecord.getBonePercent() > 0 && hisUserRecord.getBmr() > 0
                    && hisUserRecord.getSignDate() != null && indexNumE1 != -1 && indexNumE2 != -1) {
                Log.d("hisUserRecord", "完整: " + new Gson().toJson(hisUserRecord));
                Log.i("roshen", "indexNumE1==" + indexNumE1 + "indexNumE2==" + indexNumE2);
                // Equal indexes mean the frames belong together. Any earlier record with the same
                // defaultDF date is removed first, so the latest group for a day wins. A record
                // dated after the present moment is not added, and the builder resets either way.
                if (indexNumE1 == indexNumE2) {
                    Log.i("roshen", "数据都是同一组 那么添加");
                    for (int i = 0; i < communRecrordList.size(); i++) {
                        if (MyApp.defaultDF.format(hisUserRecord.getSignDate())
                                .equals(MyApp.defaultDF.format(communRecrordList.get(i).getSignDate()))) {
                            Log.i("xcxcxc", "移除一条" + MyApp.defaultDF.format(communRecrordList.get(i).getSignDate()));
                            communRecrordList.remove(i);
                        }
                    }
                    if (hisUserRecord.getSignDate().getTime() < System.currentTimeMillis()) {
                        hisUserRecord.setBirthDate(MyApp.mUser.getBirthDate());
                        hisUserRecord.setCountHeight(MyApp.mUser.getCountHeight());
                        hisUserRecord.setName(MyApp.mUser.getName());
                        hisUserRecord.setSex(MyApp.mUser.getSex());
                        communRecrordList.add(hisUserRecord);
                    }
                    hisUserRecord = new UserRecord();
                    hisUserRecord.setUserId(MyApp.mUser.getId());
                    hisUserRecord.setDataType(MyApp.mDevice.getDeviceType());
                    indexNumE1 = -1;
                    indexNumE2 = -2;
                } else {
                    Log.d(TAG, "displayHisData: 不是同一组");
                    hisUserRecord = new UserRecord();
                    hisUserRecord.setUserId(MyApp.mUser.getId());
                    hisUserRecord.setDataType(MyApp.mDevice.getDeviceType());
                    indexNumE1 = -1;
                    indexNumE2 = -2;
                }
            } else if (indexNumE1 != -1 && indexNumE2 != -1) {
                if (indexNumE1 == indexNumE2) {
                    Log.d(TAG, "不完整: " + new Gson().toJson(hisUserRecord));
                    hisUserRecord = new UserRecord();
                    hisUserRecord.setUserId(MyApp.mUser.getId());
                    hisUserRecord.setDataType(MyApp.mDevice.getDeviceType());
                    indexNumE1 = -1;
                    indexNumE2 = -2;
                } else {
                    Log.d(TAG, "displayHisData: 不是同一组且数据不完整" + indexNumE1 + "   " + indexNumE2);
                }
            }
        }
        // 同步结束
        if (ss[6].equals("F0")
                && (Integer.valueOf(ss[2], 16).intValue() == Integer.valueOf(ss[3], 16).intValue() || syc21)) {
            // F0 ends the sync when its counters in ss[2] and ss[3] are equal as hex values, or at
            // any F0 once a 21 group has set syc21.
            sycDB();
        }
    }

    /**
     * Treats a synced record as one the user deleted when both fall on the same
     * defaultDF-formatted date and their kilogram weights are exactly equal as floats. Both
     * arguments need a sign date and a weight.
     */
    private static boolean matchesDeleted(DeleteRecord deleteRecord, UserRecord record) {
        return MyApp.defaultDF.format(deleteRecord.getSignDate())
                .equals(MyApp.defaultDF.format(record.getSignDate()))
                && deleteRecord.getWeight().getKgWeight() == record.getWeight().getKgWeight();
    }

    /**
     * Merges communRecrordList into the database. First, synced records the user deleted earlier
     * are dropped. Next, local records at the same defaultDF2 time are deleted. Last, all records
     * of the user and device type are rewritten newest first. Ends by clearing the list,
     * broadcasting ACTION_HISSYNC_SUCCESS and clearing IsSyncing and syc21. Called on F0 and on
     * disconnect.
     */
    private void sycDB() {
        // Entries the user deleted for this user and device type; a synced record that matches one
        // is removed so that it is not restored.
        List deleteRecords = DAOFactory.getDeleteRecordDAOInstance()
                .queryByUserId(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
        Log.i(TAG, "" + deleteRecords.size());
        for (int i = 0; i < communRecrordList.size(); i++) {
            Log.i(TAG, MyApp.defaultDF2.format(communRecrordList.get(i).getSignDate()) + ","
                    + communRecrordList.get(i).getWeight().getKgWeight());
        }
        // 剔除已被用户删除的记录
        if (deleteRecords.size() > 0) {
            for (int i = 0; i < deleteRecords.size(); i++) {
                DeleteRecord deleteRecord = (DeleteRecord) deleteRecords.get(i);
                for (int j = 0; j < communRecrordList.size(); j++) {
                    if (matchesDeleted(deleteRecord, communRecrordList.get(j))) {
                        Log.i(TAG, "移除一条");
                        communRecrordList.remove(j);
                    }
                }
            }
        }
        // 删除与同步记录同一时间的本地记录
        List localRecords = userRecordDAO.queryByUser(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
        // Local rows at the same defaultDF2 time as a synced record are deleted, so the merged set
        // keeps one row per time and the synced values win.
        if (localRecords.size() > 0) {
            for (int i = 0; i < communRecrordList.size(); i++) {
                for (int j = 0; j < localRecords.size(); j++) {
                    UserRecord localRecord = (UserRecord) localRecords.get(j);
                    if (MyApp.defaultDF2.format(communRecrordList.get(i).getSignDate())
                            .equals(MyApp.defaultDF2.format(localRecord.getSignDate()))) {
                        Log.i(TAG, MyApp.defaultDF2.format(localRecord.getSignDate()) + ","
                                + localRecord.getWeight().getKgWeight());
                        userRecordDAO.deleteByTime(activity, MyApp.defaultDF2.format(localRecord.getSignDate()));
                    }
                }
            }
        }
        // Re-reads the remaining local rows and appends the synced ones, giving the full set that
        // replaces the table contents below.
        List allRecords = userRecordDAO.queryByUser(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
        allRecords.addAll(communRecrordList);
        Log.d(TAG, "displayHisData: " + new Gson().toJson(allRecords));
        for (int i = 0; i < allRecords.size(); i++) {
            Log.i(TAG, MyApp.defaultDF2.format(((UserRecord) allRecords.get(i)).getSignDate()) + ","
                    + ((UserRecord) allRecords.get(i)).getWeight().getKgWeight());
        }
        // The user's rows of this device type are removed and then reinserted from allRecords in
        // sorted order; rows of other device types stay.
        for (Object record : userRecordDAO.queryByUser(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType())) {
            // Every row of this user and device type is deleted first, so the sorted reinsert
            // below does not add a second copy of the local rows.
            userRecordDAO.deleteById(activity, ((UserRecord) record).getId());
        }
        // 按时间倒序
        Collections.sort(allRecords, new Comparator<UserRecord>() {
            @Override
            public int compare(UserRecord lhs, UserRecord rhs) {
                return rhs.getSignDate().compareTo(lhs.getSignDate());
            }
        });
        for (UserRecord record : (List<UserRecord>) allRecords) {
            Log.i("排序", MyApp.defaultDF.format(record.getSignDate()));
        }
        // After the descending sort, index 0 is the newest record, which the next step uses for
        // the current weight.
        for (int i = 0; i < allRecords.size(); i++) {
            userRecordDAO.insert(activity, (UserRecord) allRecords.get(i));
        }
        // The newest record's weight becomes the user's current weight.
        if (!allRecords.isEmpty()) {
            UserInfo userInfo = MyApp.mUser;
            userInfo.setCurrentWeight(((UserRecord) allRecords.get(0)).getWeight().getKgWeight());
            userInfoDAO.update(activity, userInfo);
        }
        Log.d(TAG, "displayHisData: IsSyncing" + allRecords.size());
        // Clearing the list keeps a later disconnect from merging the same records again, and
        // ACTION_HISSYNC_SUCCESS tells listeners the run has ended.
        communRecrordList.clear();
        BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_HISSYNC_SUCCESS");
        MyApp.IsSyncing = false;
        syc21 = false;
        Log.d(TAG, "displayHisData: IsSyncing");
    }

    /**
     * Handles live frames in the token format of displayHisData, but only those that begin with FF
     * and A5. Weight frames (A0 and AA) update tempCountWeight, the dial and userRecord, and the
     * body frames fill userRecord. Once userRecord reports itself full, its values are drawn and
     * it is saved if its weight differs from the last one saved.
     */
    private void displayData(String data) {
        if (data == null) {
            return;
        }
        String[] ss = data.split("-");
        if (ss.length <= 7 || !ss[1].equals("A5") || !ss[0].equals("FF")) {
            return;
        }
        // The substring test on ss[6] accepts A0 and AA frames; both convert their token pairs
        // from tenths, so 02 and BC give 70.0 kg.
        if ("A5-AA".contains(ss[1]) && ss[0].equals("FF") && "A0-AA".contains(ss[6])) {
            tempCountWeight = new CountWeight();
            BigDecimal kgValue = new BigDecimal(Integer.valueOf(ss[2] + ss[3], 16).intValue());
            tempCountWeight.setKgWeight(kgValue.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP).floatValue(), true);
            // A zero weight brings back the weighing prompt; any other weight hides it.
            if (kgValue.intValue() == 0) {
                weighingSign.setVisibility(View.VISIBLE);
            } else {
                weighingSign.setVisibility(View.INVISIBLE);
            }
            // A0 clears the body values and sets MyApp.temp_weight to -100, so that the next
            // completed reading differs from it and passes the save checks.
            if (ss[6].equals("A0")) {
                clearUI();
                MyApp.temp_weight = -100;
            }
            BigDecimal lbValue = new BigDecimal(Integer.valueOf(ss[4] + ss[5], 16).intValue());
            tempCountWeight.setLbWeight(lbValue.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP).floatValue());
            BigDecimal BMI = MyApp.mUser.CountBmi(kgValue.floatValue());
            if (userRecord != null) {
                userRecord.setWeight(tempCountWeight);
                userRecord.setBmi(BMI.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
            }
            progressBar.setWeight(kgValue.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP),
                    lbValue.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP), BMI);
            progressBar.setUnitType(MyApp.selectWeightUnit);
        }
        // tempWeight is copied before the A0 update, so lastWeight holds the previous A0 weight
        // for the comparison below.
        float lastWeight = tempWeight;
        if (tempCountWeight != null && "A0".equals(ss[6])) {
            tempWeight = tempCountWeight.getKgWeight();
        }
        // 连续稳定的体重达到一定次数后延时保存
        if (tempCountWeight != null && tempCountWeight.getKgWeight() == lastWeight && lastWeight != 0
                && "A0".equals(ss[6])) {
            // Each A0 frame equal to the previous nonzero one adds to count. From the sixth repeat
            // on, a weight-only save is scheduled five seconds out and pushed back again on every
            // further repeat, until readingSaved is set.
            count++;
            if (count >= 6 && mHandler != null && !readingSaved) {
                mHandler.removeCallbacks(timeOutRunnable);
                mHandler.postDelayed(timeOutRunnable, 5000);
                Log.d(TAG, "displayData: postDelayed--");
            }
        } else if ("A0".equals(ss[6])) {
            count = 0;
            readingSaved = false;
            if (mHandler != null) {
                mHandler.removeCallbacks(timeOutRunnable);
                Log.d(TAG, "displayData: postDelayed___remove");
            }
        }
        if (ss[6].equals("B0")) {
            String fat = ss[2] + ss[3];
            String moisture = ss[4] + ss[5];
            Log.d(TAG, "displayData: fat:" + fat);
            if (userRecord != null) {
                userRecord.setFatPercent(Integer.valueOf(fat, 16).intValue());
                userRecord.setMoisturePercent(Integer.valueOf(moisture, 16).intValue());
            }
        }
        // A BE frame zeroes the four body percentages and saves the weight alone, unless that
        // weight equals the one last saved.
        if (ss[6].equals("BE") && userRecord != null && userRecord.getWeight() != null) {
            userRecord.setFatPercent(0);
            userRecord.setMoisturePercent(0);
            userRecord.setMusclePercent(0);
            userRecord.setBonePercent(0);
            if (userRecord.getWeight().getKgWeight() != MyApp.temp_weight) {
                userRecord.setBirthDate(MyApp.mUser.getBirthDate());
                userRecord.setCountHeight(MyApp.mUser.getCountHeight());
                userRecord.setName(MyApp.mUser.getName());
                userRecord.setSex(MyApp.mUser.getSex());
                userRecordDAO.insert(activity, userRecord);
                UserInfo userInfo = MyApp.mUser;
                userInfo.setCurrentWeight(userRecord.getWeight().getKgWeight());
                userInfoDAO.update(activity, userInfo);
                Bundle bundle = new Bundle();
                bundle.putString("weight", String.valueOf(userRecord.getWeight().getKgWeight()));
                BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_SAVE_RECORD", bundle);
                MyApp.temp_weight = userRecord.getWeight().getKgWeight();
                // readingSaved stops the repeat counter from scheduling another weight-only save
                // for this reading.
                readingSaved = true;
                mHandler.removeCallbacks(timeOutRunnable);
                userRecord = null;
            }
        }
        if (ss[6].equals("B1")) {
            String visceral = ss[2] + ss[3];
            String moistureWeight = ss[4] + ss[5];
            if (userRecord != null) {
                userRecord.setVisceral(Integer.valueOf(visceral, 16).intValue());
                userRecord.setMoistureWeight(Integer.valueOf(moistureWeight, 16).intValue());
            }
        }
        if (ss[6].equals("B2")) {
            String protein = ss[4] + ss[5];
            if (userRecord != null) {
                userRecord.setProteinPercent(Integer.valueOf(protein, 16).intValue());
            }
            // LBM is weight × 10 × (1 − fat / 1000), rounded to a whole number, and it is only
            // computed when B0 has already supplied the fat value.
            if (userRecord != null && userRecord.getFatPercent() != 0 && userRecord.getWeight() != null) {
                userRecord.setLbm(
                        new BigDecimal(userRecord.getWeight().getKgWeight() * 10 * (1 - (userRecord.getFatPercent() / 1000)))
                                .setScale(0, BigDecimal.ROUND_HALF_UP).intValue()
                );
            }
        }
        if (ss[6].equals("B3")) {
            if (userRecord != null) {
                int bodyAge = Integer.valueOf(ss[3], 16);
                userRecord.setBodyAge(bodyAge);
                int healthGrade = Integer.valueOf(ss[5], 16);
                userRecord.setHealthGrade(healthGrade);
            }
        }
        if (ss[6].equals("C0")) {
            String muscle = ss[2] + ss[3];
            String bone = ss[5] + ss[4];
            if (userRecord != null) {
                userRecord.setMusclePercent(Integer.valueOf(muscle, 16).intValue());
                userRecord.setBonePercent(Integer.valueOf(bone, 16).intValue());
            }
        }
        if (ss[6].equals("D0")) {
            int scaleValue = Integer.valueOf(ss[2] + ss[3], 16);
            // Uses the same closest-match rule as displayHisData, skipped here while the record
            // has no positive weight.
            if (userRecord != null && userRecord.getWeight() != null && MyApp.mUser != null
                    && userRecord.getWeight().getKgWeight() > 0) {
                int bmr = UserInfo.ScaleBMRWithGender(MyApp.mUser.getSex(), userRecord.getWeight().getKgWeight(),
                        MyApp.mUser.getCountHeight().getCmHeight(), MyApp.mUser.getAge());
                int amr = UserInfo.ScaleAMRWithGender(MyApp.mUser.getSex(), bmr);
                Log.i("amrbmr", "bmr=" + bmr + ",amr=" + amr);
                if (Math.abs(bmr - scaleValue) > Math.abs(amr - scaleValue)) {
                    userRecord.setBmr(bmr);
                    userRecord.setAmr(scaleValue);
                } else {
                    userRecord.setBmr(scaleValue);
                    userRecord.setAmr(amr);
                }
            }
        }
        if (ss[6].equals("E0")) {
            int scaleUserId = Integer.valueOf(ss[3], 16);
            if (userRecord != null) {
                // In live mode, E0 only records the scale's user number on the record; nothing is
                // filtered by it.
                userRecord.setU_id(String.valueOf(scaleUserId));
            }
        }
        // The record is drawn and saved once isScaleFull reports it full, never on an A0 frame.
        // Values are held in tenths, so 235 shows as 23.5%, and a zero shows as "- -".
        if (userRecord != null && !"A0".equals(ss[6]) && userRecord.isScaleFull()) {
            Log.i("数据", "666666666666666666666userRecord.isScaleFull()");
            float fatData = userRecord.getFatPercent();
            fatNum.setText(fatData == 0 ? "- -" : (fatData / 10f) + "%");
            setPointImage(fatExpLayout, fatRange.setPointNum(fatData / 10f));
            float moisturePercent = userRecord.getMoisturePercent();
            moistureNum.setText(moisturePercent == 0 ? "- -" : (moisturePercent / 10f) + "%");
            setPointImage(moistureExpLayout, moistureRange.setPointNum(moisturePercent / 10f));
            float proteinPercent = userRecord.getProteinPercent();
            proteinNum.setText(proteinPercent == 0 ? "- -" : (proteinPercent / 10f) + "%");
            float musclePercent = userRecord.getMusclePercent();
            muscleNum.setText(musclePercent == 0 ? "- -" : (musclePercent / 10f) + "%");
            setPointImage(muscleExpLayout, muscleRange.setPointNum(musclePercent / 10f));
            float bonePercent = userRecord.getBonePercent();
            boneNum.setText(bonePercent == 0 ? "- -" : (bonePercent / 10f) + "%");
            int bmrData = userRecord.getBmr();
            bmrNum.setText(bmrData == 0 ? "- -" : bmrData + "KCAL");
            int amrData = userRecord.getAmr();
            amrNum.setText(amrData == 0 ? "- -" : amrData + "KCAL");
            int bodyAgeData = userRecord.getBodyAge();
            this.bodyAge.setText(bodyAgeData == 0 ? "- -" : String.valueOf(bodyAgeData));
            int healthGradeData = userRecord.getHealthGrade();
            this.healthGrade.setText(healthGradeData == 0 ? "- -" : String.valueOf(healthGradeData));
            Log.i("ssssss", "保存记录");
            // MyApp.temp_weight blocks a second save of the same reading when more frames arrive
            // after it is full. Any pending weight-only save is cancelled because the full record
            // takes its place.
            if (userRecord.getWeight().getKgWeight() != MyApp.temp_weight && !"A0".equals(ss[6])) {
                if (mHandler != null) {
                    mHandler.removeCallbacks(timeOutRunnable);
                }
                readingSaved = true;
                MyApp.temp_weight = userRecord.getWeight().getKgWeight();
                userRecord.setBirthDate(MyApp.mUser.getBirthDate());
                userRecord.setCountHeight(MyApp.mUser.getCountHeight());
                userRecord.setName(MyApp.mUser.getName());
                userRecord.setSex(MyApp.mUser.getSex());
                userRecordDAO.insert(activity, userRecord);
                UserInfo userInfo = MyApp.mUser;
                userInfo.setCurrentWeight(userRecord.getWeight().getKgWeight());
                userInfoDAO.update(activity, userInfo);
                Bundle bundle = new Bundle();
                bundle.putString("weight", String.valueOf(userRecord.getWeight().getKgWeight()));
                BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_SAVE_RECORD", bundle);
                userRecord = null;
            }
        }
    }

    /**
     * Handles parsed scale commands. A temporary-weight command updates the dial and, when stable,
     * arms a weight-only save in 8 s. A final-weight command builds a record by its flag: 00 is a
     * live reading that is computed, checked, shown and saved; ff ends a history run and writes
     * sysRecords; any other flag is a history record whose age in seconds is in getTime.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FatCloudEvent event) {
        weighingSign.setText(getString(R.string.pleaseWeigh));
        Command command = (Command) event.obj;
        if (command.getCommandType() == Command.CommandType.COMMAND_TYPE_80_TEMP_WEIGHT) {
            if (userRecord == null) {
                userRecord = new UserRecord();
            }
            if (tempCountWeight == null)
                tempCountWeight = new CountWeight();
            TempWeightData weightData = (TempWeightData) command.getCommandData();
            // A raw kilogram value of 65535 or more puts the dial in its over-range state, but the
            // value is still converted below.
            if (weightData.getKgWeight() >= 65535) {
                progressBar.setOver(true);
            } else {
                progressBar.setOver(false);
            }
            // Unit codes are shifted down by one for MyApp.selectWeightUnit, so 0 and 1 both map
            // to 0, and a unit of 2 selects index 1.
            if (weightData.getUnit() == 0) {
                MyApp.selectWeightUnit = 0;
            } else {
                MyApp.selectWeightUnit = weightData.getUnit() - 1;
            }
            MyApp.division = weightData.getDivision();
            int kgweight = weightData.getKgWeight();
            int lbweight = weightData.getLbWeight();
            // The raw weight is scaled by the division code through DivisionUtil, and a raw zero
            // is kept as 0 without conversion.
            tempCountWeight.setKgWeight(
                    kgweight == 0
                            ? 0f
                            : Float.valueOf(DivisionUtil.getWeightByDivision(weightData.getDivision(), weightData.getKgWeight())).floatValue()
            );
            tempCountWeight.setLbWeight(
                    lbweight == 0
                            ? 0f
                            : Float.valueOf(DivisionUtil.getWeightByDivisionLB(weightData.getDivision(), 1f * weightData.getLbWeight())).floatValue()
            );
            if (kgweight == 0) {
                weighingSign.setVisibility(View.VISIBLE);
                clearUI();
            } else {
                clearUI();
                weighingSign.setVisibility(View.INVISIBLE);
            }
            userRecord.setWeight(tempCountWeight);
            // CountBmi receives the converted weight times 10, the tenths form the other callers
            // pass, so 70.0 kg goes in as 700.
            BigDecimal BMI = MyApp.mUser.CountBmi(10f * Float.valueOf(DivisionUtil.getWeightByDivision(weightData.getDivision(), weightData.getKgWeight())));
            userRecord.setBmi(
                    BMI.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()
            );
            progressBar.setWeight(
                    new BigDecimal(DivisionUtil.getWeightByDivision(weightData.getDivision(), weightData.getKgWeight())),
                    new BigDecimal(DivisionUtil.getWeightByDivisionLB(weightData.getDivision(), 1f * weightData.getLbWeight())),
                    BMI, weightData.getDivision());
            progressBar.setUnitType(MyApp.selectWeightUnit);

            // Each new temporary weight cancels the pending save, and a stable one schedules a
            // weight-only save in 8 s, which a final-weight command cancels if it arrives first.
            if (mHandler != null) {
                mHandler.removeCallbacks(timeOutRunnable);
                if (weightData.isStable()) {
                    mHandler.postDelayed(timeOutRunnable, 8000);
                }
            }
        }
        if (command.getCommandType() == Command.CommandType.COMMAND_TYPE_82_FINAL_WEIGHT) {
            if (mHandler != null) {
                mHandler.removeCallbacks(timeOutRunnable);
            }
            // The timer is cancelled before this check, so a reading that arrives while the
            // failure popup is up is neither saved now nor saved later by the timer.
            if (isForbid) return;
            isSendFat = false;
            if (userRecord == null) {
                userRecord = new UserRecord();
            }
            FinalWeightData medicalData = (FinalWeightData) command.getCommandData();
            Log.d(TAG, "onEvent: "+new Gson().toJson(medicalData));
            // 阻抗
            String impedance = new BigDecimal(medicalData.getZuKang()).toString();
            // The impedance and the division-scaled weight are passed as strings to the
            // NewCountMetricalData formulas below.
            String weight = DivisionUtil.getWeightByDivision(medicalData.getDivision(), medicalData.getKgWeight());
            UserInfo sendUserInfo82 = MyApp.mUser;
            Log.d(TAG, "onEvent: sendUserInfo82 "+new Gson().toJson(sendUserInfo82));
            {
                // 历史记录发送完毕，保存缓存的记录
                if ("ff".equalsIgnoreCase(medicalData.getFlag())) {
                    // The history run ends here, as sycDB ends the type-2 one.
                    MyApp.IsSyncing = false;
                    // With nothing cached, the run ends at once. Otherwise, each record not
                    // matched in the deleted list is filled with the user's details and inserted,
                    // and the cache is cleared.
                    if (sysRecords.isEmpty()) {
                        BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_HISSYNC_SUCCESS");
                        return;
                    }
                    List deleteRecords = DAOFactory.getDeleteRecordDAOInstance()
                            .queryByUserId(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
                    for (UserRecord userRecord1 : sysRecords) {
                        // A record the user deleted stays deleted, as in sycDB.
                        boolean deleted = false;
                        for (Object o : deleteRecords) {
                            DeleteRecord deleteRecord = (DeleteRecord) o;
                            deleted |= matchesDeleted(deleteRecord, userRecord1);
                        }
                        if (deleted) {
                            continue;
                        }
                        userRecord1.setBirthDate(MyApp.mUser.getBirthDate());
                        userRecord1.setCountHeight(MyApp.mUser.getCountHeight());
                        userRecord1.setName(MyApp.mUser.getName());
                        userRecord1.setSex(MyApp.mUser.getSex());
                        userRecordDAO.insert(activity, userRecord1);
                        Log.d(TAG, "onEvent: " + userRecord1.getWeight());
                    }
                    sysRecords.clear();
                    BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_HISSYNC_SUCCESS");
                    return;
                }

                Calendar currentDate = Calendar.getInstance();
                // Live readings (flag 00) are stamped with the present time, cut to whole seconds;
                // history ones are dated that many seconds before now, so 3600 gives one hour
                // earlier.
                currentDate.setTimeInMillis(
                        "00".equals(medicalData.getFlag())
                                ? ((Calendar.getInstance().getTimeInMillis() / 1000) * 1000)
                                : (((currentDate.getTimeInMillis() / 1000) * 1000) - medicalData.getTime() * 1000)
                );
                // The record is rebuilt for every final weight, so nothing from the earlier
                // temporary commands carries over except tempCountWeight.
                userRecord = new UserRecord();
                userRecord.setUserId(MyApp.mUser.getId());
                userRecord.setDataType(MyApp.mDevice.getDeviceType());
                userRecord.setSignDate(currentDate.getTime());
                //-------------------------save wight record-------------------
                if (tempCountWeight == null) {
                    // With no temporary weight seen, the record's weight is taken from this
                    // command.
                    tempCountWeight = new CountWeight();
                    tempCountWeight.setKgWeight(Float.valueOf(DivisionUtil.getWeightByDivision(medicalData.getDivision(), medicalData.getKgWeight())).floatValue(), true);
                        Log.d(TAG, "onEvent: tempCountWeight"+tempCountWeight.getKgWeight());
                }
                userRecord.setWeight(tempCountWeight);
                BigDecimal BMI = MyApp.mUser.CountBmi(
                        10f * Float.valueOf(
                                DivisionUtil.getWeightByDivision(
                                        medicalData.getDivision()
                                        , medicalData.getKgWeight()
                                )
                        )
                );
                userRecord.setBmi(BMI.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
                //-------------------------save wight record-------------------
                tempCountWeight = null;

            /*********************** 体脂数据保存start  ***********************/
                float fat = NewCountMetricalData.CountFat(impedance, weight, sendUserInfo82);
                // When checkDeviation returns true for the scale's fat and ten times the computed
                // fat, the scale's value, sent in tenths, is used instead, so 235 becomes 23.5.
                if (NewCountMetricalData.checkDeviation(medicalData.getFat(), 10 * fat)) {
                    fat = (medicalData.getFat() / 10f);
                }

                float moisturePercent = NewCountMetricalData.CountMoisture(impedance, weight, sendUserInfo82);
                float muscle = NewCountMetricalData.CountMuscle(moisturePercent, weight, sendUserInfo82);
                float protein = NewCountMetricalData.CountProtein("" + moisturePercent, "" + muscle, "" + fat);
                float bmr_scale = NewCountMetricalData.CountBone(String.valueOf(fat), sendUserInfo82);
                int bmr = UserInfo.ScaleBMRWithGender(sendUserInfo82.getSex(), Float.valueOf(weight), sendUserInfo82.getCountHeight().getCmHeight(), sendUserInfo82.getAge());
                int amr = UserInfo.ScaleAMRWithGender(sendUserInfo82.getSex(), bmr);
                int visceralFat = NewCountMetricalData.CountVisceralFat(impedance, weight, sendUserInfo82);
                int bodyAge = NewCountMetricalData.CountBodyAge(weight, sendUserInfo82);
                int bodyScore = NewCountMetricalData.CountBodyScore("" + fat, sendUserInfo82);

                // Fat at or below 4 % or at or above 75 % is not accepted. For a live reading a
                // weight-only record replaces userRecord, and the popup asks whether to keep it; a
                // history record keeps only its weight.
                if (fat <= 4 || fat >= 75) {
                    if ("00".equals(medicalData.getFlag())) {
                        saveWeight(userRecord.getWeight());
                        weightFail();
                    }
                } else {
                    // Each percentage is stored ×10 as tenths, and visceral fat ×10 too, while BMR
                    // and AMR come from the user formulas rather than the scale.
                    userRecord.setFatPercent(fat * 10);
                    userRecord.setLbm(
                            new BigDecimal(userRecord.getWeight().getKgWeight() * 10 * (1 - (userRecord.getFatPercent() / 1000)))
                                    .setScale(0, BigDecimal.ROUND_HALF_UP).intValue()
                    );
                    userRecord.setBonePercent(bmr_scale * 10);
                    userRecord.setMoisturePercent(moisturePercent * 10);
                    userRecord.setMusclePercent(muscle * 10);
                    userRecord.setProteinPercent(protein * 10);
                    userRecord.setBmr(bmr);
                    userRecord.setAmr(amr);
                    userRecord.setVisceral(visceralFat * 10);
                    userRecord.setBodyAge(bodyAge);
                    userRecord.setHealthGrade(bodyScore);
                }
            /*********************** 体脂数据保存end  ***********************/
                if ("00".equals(medicalData.getFlag())) {
                    // For a live reading, the record is checked again from its stored tenths,
                    // drawn with one decimal and inserted, and the user's current weight is
                    // updated.
                    if (userRecord != null) {
                        float fatData = userRecord.getFatPercent();
                        float fatPercent = fatData / 10f;
                        // After a rejection above, userRecord holds the weight-only record with
                        // zero fat, so this test is true and the popup path runs again.
                        // TempuserInfo is set here so that saveBorderData can finish the save
                        // later.
                        if (fatPercent <= 4 || fatPercent >= 75) {
                            TempuserInfo = sendUserInfo82;
                            saveWeight(userRecord.getWeight());
                            weightFail();
                            return;
                        }
                        fatNum.setText(fatData == 0 ? "- -" : String.format(Locale.ENGLISH, "%.1f", fatPercent) + "%");
                        setPointImage(fatExpLayout, fatRange.setPointNum(fatPercent));

                        float moisturePercent1 = userRecord.getMoisturePercent();
                        moistureNum.setText(moisturePercent1 == 0 ? "- -" : String.format(Locale.ENGLISH, "%.1f", moisturePercent1 / 10f) + "%");
                        setPointImage(moistureExpLayout, moistureRange.setPointNum(moisturePercent1 / 10f));

                        float proteinPercent = userRecord.getProteinPercent();
                        proteinNum.setText(proteinPercent == 0 ? "- -" : String.format(Locale.ENGLISH, "%.1f", proteinPercent / 10f) + "%");


                        int bodyAge1 = userRecord.getBodyAge();
                        this.bodyAge.setText(bodyAge1 == 0 ? "- -" : String.valueOf(bodyAge1));
                        int healthGrade1 = userRecord.getHealthGrade();
                        this.healthGrade.setText(healthGrade1 == 0 ? "- -" : String.valueOf(healthGrade1));
                        float musclePercent = userRecord.getMusclePercent();
                        muscleNum.setText(
                                musclePercent == 0 ? "- -" : String.format(Locale.ENGLISH, "%.1f", musclePercent / 10f) + "%");
                        setPointImage(muscleExpLayout, muscleRange.setPointNum(musclePercent / 10f));
                        float boneWeight = userRecord.getBonePercent();
                        boneNum.setText(boneWeight == 0 ? "- -" : String.format(Locale.ENGLISH, "%.1f", (boneWeight / 10f)) + "%");
                        int bmr1 = userRecord.getBmr();
                        bmrNum.setText(bmr1 == 0 ? "- -" : bmr1 + "KCAL");
                        int amr1 = userRecord.getAmr();
                        amrNum.setText(amr1 == 0 ? "- -" : amr1 + "KCAL");

                        userRecord.setBirthDate(MyApp.mUser.getBirthDate());
                        userRecord.setCountHeight(MyApp.mUser.getCountHeight());
                        userRecord.setName(MyApp.mUser.getName());
                        userRecord.setSex(MyApp.mUser.getSex());

                        sendUserInfo82.setCurrentWeight(userRecord.getWeight().getKgWeight());
                        userRecordDAO.insert(activity, userRecord);
                        userInfoDAO.update(activity, sendUserInfo82);
                        Bundle bundle = new Bundle();
                        bundle.putString("weight", String.valueOf(userRecord.getWeight().getKgWeight()));
                        BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_SAVE_RECORD", bundle);
                        userRecord = null;

                    }
                } else {
                    //-------------------------save wight record-------------------
                    tempCountWeight = new CountWeight();
                    // A history record keeps only a weight built fresh from this command and waits
                    // in sysRecords until the ff command arrives.
                    tempCountWeight.setKgWeight(Float.valueOf(DivisionUtil.getWeightByDivision(medicalData.getDivision(), medicalData.getKgWeight())).floatValue(), true);
                    userRecord.setWeight(tempCountWeight);
                        Log.d(TAG, "tempCountWeight: "+tempCountWeight.getKgWeight());
                    tempCountWeight = null;
                    sysRecords.add(userRecord);
                    userRecord = null;
                }
            }
        }
    }

    /**
     * Runs when the user keeps a rejected reading in popFailWeightView. It needs userRecord and
     * TempuserInfo to be set by the rejecting path, and refreshUI then draws, inserts and
     * broadcasts the record.
     */
    private void saveBorderData() {
        userRecord.setBirthDate(MyApp.mUser.getBirthDate());
        userRecord.setCountHeight(MyApp.mUser.getCountHeight());
        userRecord.setName(MyApp.mUser.getName());
        userRecord.setSex(MyApp.mUser.getSex());

        refreshUI(TempuserInfo);
        userRecord = null;
        TempuserInfo = null;
    }

    /**
     * Handles weight readings that arrive as BroadCastDataBean. Each reading updates the dial and,
     * when stable, arms the 8 s weight-only save. A stable reading with positive impedance is
     * instead computed into body values and saved at once, or held for the popup when its fat is
     * rejected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadCast(BroadCastEvent event) {
        weighingSign.setText(getString(R.string.pleaseWeigh));
        BroadCastDataBean dataBean = (BroadCastDataBean) event.obj;
        Log.d(TAG, "onBroadCast: " + new Gson().toJson(dataBean));
        if (isForbid) return;
        if (tempCountWeight == null)
        tempCountWeight = new CountWeight();
        int division = dataBean.getDivision();
        int weight = dataBean.getWeight();
        // A raw weight of 65535 or more shows the over-range state and stops here, so no save is
        // armed.
        if (weight >= 65535) {
            progressBar.setOver(true);
            return;
        } else {
            progressBar.setOver(false);
        }
        // With division 0, the raw value is cut to a tenth first: 7005 becomes 700 by integer
        // division before DivisionUtil scales it.
        if (division == 0) {
            weight /= 10;
        }
        MyApp.division = division;
        tempCountWeight.setKgWeight(Float.valueOf(DivisionUtil.getWeightByDivision(division, weight)).floatValue(), true);

        if (dataBean.getUnit() == 0) {
            MyApp.selectWeightUnit = 0;
        } else {
            MyApp.selectWeightUnit = dataBean.getUnit() - 1;
        }
        if ((tempCountWeight.getKgWeight()) == 0){
            weighingSign.setVisibility(View.VISIBLE);
            clearUI();
        }else{
            clearUI();
            weighingSign.setVisibility(View.INVISIBLE);
        }

        // The kilogram value goes to CountBmi times 10, the same tenths form used elsewhere.
        BigDecimal BMI = MyApp.mUser.CountBmi(tempCountWeight.getKgWeight()*10);
        progressBar.setWeight(new BigDecimal(tempCountWeight.getKgWeight()),
                new BigDecimal(tempCountWeight.getLbWeight()), BMI);
        progressBar.setUnitType(MyApp.selectWeightUnit);
        if (mHandler != null) {
            mHandler.removeCallbacks(timeOutRunnable);
            if (dataBean.isStable()) {
                mHandler.postDelayed(timeOutRunnable, 8000);
                Log.d(TAG, "timeOutRunnable: 保存");
            }
        }

        // 稳定且带阻抗时计算体脂数据
        if (dataBean.isStable() && dataBean.getZuKang() > 0) {
            // The timer armed just above is cancelled because this path saves the full record
            // itself.
            if (mHandler != null) {
                mHandler.removeCallbacks(timeOutRunnable);
            }
            String impedance = new BigDecimal(dataBean.getZuKang()).toString();
            String weightStr = "" + tempCountWeight.getKgWeight();
            UserInfo sendUserInfo82 = MyApp.mUser;

            {
            /* ********************** 体脂数据保存start  *********************** */
                float fat = NewCountMetricalData.CountFat(impedance, weightStr, sendUserInfo82);


                float moisturePercent = NewCountMetricalData.CountMoisture(impedance, weightStr, sendUserInfo82);
                float muscle = NewCountMetricalData.CountMuscle(moisturePercent, weightStr, sendUserInfo82);
                float protein = NewCountMetricalData.CountProtein(""+moisturePercent, "" + muscle, "" + fat);
                float bmr_scale = NewCountMetricalData.CountBone(String.valueOf(fat), sendUserInfo82);
                int bmr = UserInfo.ScaleBMRWithGender(sendUserInfo82.getSex(), Float.valueOf(weightStr), sendUserInfo82.getCountHeight().getCmHeight(), sendUserInfo82.getAge());
                int amr = UserInfo.ScaleAMRWithGender(sendUserInfo82.getSex(), bmr);
                int visceralFat = NewCountMetricalData.CountVisceralFat(impedance, weightStr, sendUserInfo82);
                int bodyAge = NewCountMetricalData.CountBodyAge(weightStr, sendUserInfo82);
                int bodyScore = NewCountMetricalData.CountBodyScore(""+fat, sendUserInfo82);

                // interceptData receives only the user, impedance and weight; the other eight
                // arguments are null.
                NewCountMetricalData interceptData = new NewCountMetricalData(sendUserInfo82,
                        impedance,
                        weightStr,
                        null,null,null,null,null,null,null,null);

                Log.d(TAG, "onBroadCast111111111111111111: "+fat);
                // A fat result outside the range builds the record from the computed values and
                // holds it for the popup, without saving it.
                if (fat <= 4 || fat >= 75) {
                    TempuserInfo = sendUserInfo82;
                    SaveSetFatData(fat, bmr_scale, moisturePercent, muscle, protein, bmr, amr, visceralFat, bodyAge, bodyScore, tempCountWeight);
                    weightFail();
                } else {
                    fatInterceptor = FatInterceptor.getInstance(activity,sendUserInfo82, interceptData);
                    int currentStep = fatInterceptor.getResult();
                    // FatInterceptor's getResult picks the source: results 1, 3 and 4 take the
                    // interceptor's end data, and any other result takes the values computed here.
                    // In both cases refreshUI then saves the record.
                    switch (currentStep) {
                        default:
                            SaveSetFatData(fat, bmr_scale, moisturePercent, muscle, protein, bmr, amr, visceralFat, bodyAge, bodyScore, tempCountWeight);
                            break;
                        case 1:
                        case 3:
                        case 4:
                            saveBroadcastData(tempCountWeight);
                            break;
                    }
                    refreshUI(sendUserInfo82);
                }
            }
        }
    }

    /**
     * Fills userRecord from the interceptor's end data through SaveSetFatData, with
     * tempCountWeight as the weight; fatInterceptor must already be set by onBroadCast.
     */
    public void saveBroadcastData(CountWeight countWeight) {
        NewCountMetricalData newCountMetricalData = fatInterceptor.getEndMetricalData();
        doSaveBroadcastData(newCountMetricalData, tempCountWeight);
    }

    /**
     * Unpacks each metric of the end data in the argument order SaveSetFatData expects.
     */
    private void doSaveBroadcastData(NewCountMetricalData data, CountWeight countWeight) {
        float fat = data.getFat();
        float bone = data.getBone();
        float moisture = data.getMoisture();
        float muscle = data.getMuscle();
        float protein = data.getProtein();
        int bmr = data.getBmr();
        int amr = data.getAmr();
        int visceralFat = data.getVisceralFat();
        int bodyAge = data.getBodyAge();
        int bodyScore = data.getBodyScore();

        SaveSetFatData(fat, bone, moisture, muscle, protein, bmr, amr, visceralFat, bodyAge, bodyScore, countWeight);
    }

    /**
     * Replaces userRecord with a new record for the current user and device, stamped now, holding
     * the weight, its BMI and the given metrics. Percentages and visceral fat are stored ×10 as
     * tenths, and LBM is derived from the weight and that fat value. Nothing is written here; the
     * callers follow with refreshUI or, for a rejected reading, with weightFail.
     */
    private void SaveSetFatData(float fat, float boneWeight, float moisturePercent, float musclePercent,
                                float proteinPercent, int bmr, int amr, int visceralFat,int bodyAge,int bodyScore, CountWeight mCountWeight) {
        //-------------------------get user/device message-------------------
        userRecord = new UserRecord();
        userRecord.setBirthDate(MyApp.mUser.getBirthDate());
        userRecord.setCountHeight(MyApp.mUser.getCountHeight());
        userRecord.setName(MyApp.mUser.getName());
        userRecord.setSex(MyApp.mUser.getSex());
        userRecord.setWeight(mCountWeight);
        userRecord.setUserId(MyApp.mUser.getId());
        userRecord.setDataType(MyApp.mDevice.getDeviceType());
        userRecord.setSignDate(Calendar.getInstance().getTime());
        BigDecimal BMI = MyApp.mUser.CountBmi(mCountWeight
                .getKgWeight() * 10);
        userRecord.setBmi(BMI
                .setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());

        userRecord.setFatPercent(fat * 10);
        userRecord.setLbm(
                new BigDecimal(userRecord.getWeight().getKgWeight() * 10 * (1 - (userRecord.getFatPercent() / 1000)))
                        .setScale(0, BigDecimal.ROUND_HALF_UP).intValue()
        );
        userRecord.setBonePercent(boneWeight * 10);
        userRecord.setMoisturePercent(moisturePercent * 10);
        userRecord.setMusclePercent(musclePercent * 10);
        userRecord.setProteinPercent(proteinPercent * 10);
        userRecord.setBmr(bmr);
        userRecord.setAmr(amr);
        userRecord.setVisceral(visceralFat * 10);
        userRecord.setBodyAge(bodyAge);
        userRecord.setHealthGrade(bodyScore);
    }

    /**
     * Draws userRecord's values with one decimal, then inserts the record, updates the user's
     * current weight and broadcasts ACTION_SAVE_RECORD. userRecord must be set on entry and is
     * null on return.
     */
    private void refreshUI(UserInfo sendUserInfo82) {
        Log.d(TAG, "onBroadCast: " + new Gson().toJson(userRecord));

        float fatData = userRecord.getFatPercent();
        float fatPercent = fatData / 10f;
        fatNum.setText(fatData == 0 ? "- -" : String.format(Locale.ENGLISH, "%.1f", fatPercent) + "%");
        // Fat at or above 75 % or at or below 4 % is shown in red, the same bounds that route a
        // reading to the failure popup.
        if (fatPercent >= 75 || fatPercent <= 4) {
            fatNum.setTextColor(Color.rgb(255, 0, 0));
        } else {
            fatNum.setTextColor(Color.rgb(0, 0, 0));
        }
        setPointImage(fatExpLayout, fatRange.setPointNum(fatPercent));

        float moisturePercent1 = userRecord.getMoisturePercent();
        moistureNum.setText(moisturePercent1 == 0 ? "- -" : String.format(Locale.ENGLISH, "%.1f", moisturePercent1 / 10f) + "%");
        setPointImage(moistureExpLayout, moistureRange.setPointNum(moisturePercent1 / 10f));

        float proteinPercent = userRecord.getProteinPercent();
        proteinNum.setText(proteinPercent == 0 ? "- -" : String.format(Locale.ENGLISH, "%.1f", proteinPercent / 10f) + "%");
        int bodyAge = userRecord.getBodyAge();
        this.bodyAge.setText(bodyAge == 0 ? "- -" : String.valueOf(bodyAge));
        int healthGrade = userRecord.getHealthGrade();
        this.healthGrade.setText(healthGrade == 0 ? "- -" : String.valueOf(healthGrade));

        float musclePercent = userRecord.getMusclePercent();
        muscleNum.setText(musclePercent == 0 ? "- -" : String.format(Locale.ENGLISH, "%.1f", musclePercent / 10f) + "%");
        setPointImage(muscleExpLayout, muscleRange.setPointNum(musclePercent / 10f));
        float bonePercent = userRecord.getBonePercent();
        boneNum.setText(bonePercent == 0 ? "- -" : String.format(Locale.ENGLISH, "%.1f", bonePercent / 10f) + "%");

        int bmr1 = userRecord.getBmr();
        bmrNum.setText(bmr1 == 0 ? "- -" : bmr1 + "KCAL");
        int amr1 = userRecord.getAmr();
        amrNum.setText(amr1 == 0 ? "- -" : amr1 + "KCAL");

        userRecord.setBirthDate(MyApp.mUser.getBirthDate());
        userRecord.setCountHeight(MyApp.mUser.getCountHeight());
        userRecord.setName(MyApp.mUser.getName());
        userRecord.setSex(MyApp.mUser.getSex());
        userRecordDAO.insert(activity, userRecord);

        sendUserInfo82.setCurrentWeight(userRecord.getWeight().getKgWeight());
        userInfoDAO.update(activity, sendUserInfo82);

        // The weight goes with it, as from the other saves, for TabActivity's Google Fit upload.
        Bundle bundle = new Bundle();
        bundle.putString("weight", String.valueOf(userRecord.getWeight().getKgWeight()));
        BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_SAVE_RECORD", bundle);

        userRecord = null;
    }

    /**
     * Replaces userRecord with a weight-only record stamped now, without writing anything; the
     * device type stays unset when no device is selected.
     */
    private void saveWeight(CountWeight mCountWeight) {
        userRecord = new UserRecord();
        userRecord.setBirthDate(MyApp.mUser.getBirthDate());
        userRecord.setCountHeight(MyApp.mUser.getCountHeight());
        userRecord.setName(MyApp.mUser.getName());
        userRecord.setSex(MyApp.mUser.getSex());
        userRecord.setWeight(mCountWeight);
        userRecord.setUserId(MyApp.mUser.getId());
        if (MyApp.mDevice != null) {
            userRecord.setDataType(MyApp.mDevice.getDeviceType());
        }
        userRecord.setSignDate(Calendar.getInstance().getTime());
        BigDecimal BMI = MyApp.mUser.CountBmi(mCountWeight
                .getKgWeight() * 10);
        userRecord.setBmi(BMI
                .setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
    }

    /**
     * Sets isForbid before showing the popup, so readings stay blocked even when the popup is
     * already up or the fragment has no activity.
     */
    private void weightFail() {
        isForbid = true;
        Log.e("ScaleCoreUtils", "weightFail: popFailWeightView");
        if (getActivity() != null && popFailWeightView != null && !popFailWeightView.isShowing()) {
            popFailWeightView.showPopupWindow();
        }
    }

    /**
     * Fires when a stable weight gets no body data in time. It saves tempCountWeight as a
     * weight-only record and draws it through refreshUI, and the fatNum check skips the run before
     * the views are bound.
     */
    private Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (tempCountWeight != null && fatNum != null) {
                saveWeight(tempCountWeight);
                Log.d(TAG, "run: timeOutRunnable:保存完毕");
                UserInfo sendUserInfo82 = MyApp.mUser;
                refreshUI(sendUserInfo82);
            }
        }
    };
    boolean isSendFat;
    /**
     * Number of consecutive equal A0 weights in displayData.
     */
    private int count = 0;
    /**
     * Set once the current live reading has been saved, and cleared by the next A0 frame with a
     * different weight; while set, the repeat counter schedules no further save.
     */
    private boolean readingSaved;


    /**
     * Binds all view fields, gives each metric title a 22 dp icon, sets up the expand animation
     * for the three range sections and picks the device icon from the type of MyApp.mDevice, which
     * must be set.
     */
    private void init() {
        int dip = DensityUtil.dip2px(activity, 22);
        int dip2 = DensityUtil.dip2px(activity, 22);
        TextView fatTitle = (TextView) tabHomeLayout.findViewById(R.id.fatTitle);
        fatTitle.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_fat), 0, 0, dip, dip2), null, null, null);

        TextView moistureTitle = (TextView) tabHomeLayout.findViewById(R.id.moistureTitle);
        moistureTitle.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_moisture), 0, 0, dip, dip2), null, null, null);

        TextView muscleTitle = (TextView) tabHomeLayout.findViewById(R.id.muscleTitle);
        muscleTitle.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_muscle), 0, 0, dip, dip2), null, null, null);

        TextView boneTitle = (TextView) tabHomeLayout.findViewById(R.id.boneTitle);
        boneTitle.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_bone), 0, 0, dip, dip2), null, null, null);

        TextView proteinTitle = (TextView) tabHomeLayout.findViewById(R.id.proteinTitle);
        proteinTitle.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_protein), 0, 0, dip, dip2), null, null, null);

        TextView bmrTitle = (TextView) tabHomeLayout.findViewById(R.id.bmrTitle);
        bmrTitle.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_bmr), 0, 0, dip, dip2), null, null, null);

        TextView amrTitle = (TextView) tabHomeLayout.findViewById(R.id.amrTitle);
        amrTitle.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_amr), 0, 0, dip, dip2), null, null, null);

        ExpandableLayout.OnExpandListener onExpandListener = new ExpandableLayout.OnExpandListener() {
            @Override
            public void OnExpandListener(ViewGroup viewGroup, boolean isExpand) {
                if (isExpand) {
                    // The arrow tagged ExpandImage animates in or out with the section's new
                    // state.
                    viewGroup.findViewWithTag("ExpandImage").startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.point_push_in));
                } else {
                    viewGroup.findViewWithTag("ExpandImage").startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.point_push_out));
                }
            }
        };
        fatExpLayout = (ExpandableLayout) tabHomeLayout.findViewById(R.id.fatExpandLayout);
        moistureExpLayout = (ExpandableLayout) tabHomeLayout.findViewById(R.id.moistureExpandLayout);
        muscleExpLayout = (ExpandableLayout) tabHomeLayout.findViewById(R.id.muscleExpandLayout);
        fatExpLayout.setOnExpandListener(onExpandListener);
        moistureExpLayout.setOnExpandListener(onExpandListener);
        muscleExpLayout.setOnExpandListener(onExpandListener);

        fatRange = (RangeView) tabHomeLayout.findViewById(R.id.fatRange);
        moistureRange = (RangeView) tabHomeLayout.findViewById(R.id.moistureRange);
        muscleRange = (RangeView) tabHomeLayout.findViewById(R.id.muscleRange);

        weighingSign = (TextView) tabHomeLayout.findViewById(R.id.weighingSign);
        fatNum = (TextView) tabHomeLayout.findViewById(R.id.fatNum);
        moistureNum = (TextView) tabHomeLayout.findViewById(R.id.moistureNum);
        muscleNum = (TextView) tabHomeLayout.findViewById(R.id.muscleNum);
        boneNum = (TextView) tabHomeLayout.findViewById(R.id.boneNum);
        proteinNum = (TextView) tabHomeLayout.findViewById(R.id.proteinNum);
        bmrNum = (TextView) tabHomeLayout.findViewById(R.id.bmrNum);
        amrNum = (TextView) tabHomeLayout.findViewById(R.id.amrNum);
        healthGrade = (TextView) tabHomeLayout.findViewById(R.id.healthGrade);
        bodyAge = (TextView) tabHomeLayout.findViewById(R.id.bodyAge);

        // Each range view receives its own first argument (1, 2 or 3) and a second of 0; the same
        // calls repeat when the user or the user's data changes.
        fatRange.SetInfo(1, 0);
        moistureRange.SetInfo(2, 0);
        muscleRange.SetInfo(3, 0);

        deviceName = (TextView) tabHomeLayout.findViewById(R.id.deviceName);
        deviceName.setVisibility(View.GONE);
        deviceName.setText(MyApp.mDevice.getDeviceName());
        // Types 1, 5 and 6 share one icon, 2 and 3 share another, and any other type gets no icon.
        switch (MyApp.mDevice.getDeviceType()) {
            case 1:
            case 5:
            case 6:
                deviceName.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_scan1)
                        , 0, 0, dip, dip2), null, null, null);
                break;
            case 2:
                deviceName.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_scan2)
                        , 0, 0, dip, dip2), null, null, null);
                break;
            case 3:
                deviceName.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_scan2)
                        , 0, 0, dip, dip2), null, null, null);
                break;
            case 4:
                deviceName.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_scan3)
                        , 0, 0, dip, dip2), null, null, null);
                break;

        }
//展示有多台设备  显示有下拉列表
        if (bleDeviceDAO.queryAll(getActivity()).size() <= 1) {
            deviceName.setVisibility(View.INVISIBLE);
        } else {
            deviceName.setVisibility(View.VISIBLE);
            deviceName.setOnClickListener(deviceNameListener);
        }
        deviceName.setVisibility(View.INVISIBLE);
    }

    private View.OnClickListener deviceNameListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.deviceName:
                    popDeviceSelect.show();
                    break;
            }
        }
    };

    /**
     * Shows the record that queryNearByUserDate returns for the current user, device type and
     * present time; with none, the dial reads zero and the values are cleared. It returns at once
     * while isForbid is set, so the screen is not redrawn while the popup is up.
     */
    private void reportView() {

        if (isForbid) return;

        Calendar instance = Calendar.getInstance();

        UserRecord userRecord2 = null;
        if (MyApp.mDevice != null) {
            userRecord2 = userRecordDAO.queryNearByUserDate(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(), instance.getTime());
        }
        if (userRecord2 != null) {
            progressBar.setWeight(new BigDecimal(userRecord2.getWeight().getKgWeight()), new BigDecimal(userRecord2.getWeight().getLbWeight()), new BigDecimal(userRecord2.getBmi()));
            progressBar.setUnitType(MyApp.selectWeightUnit);

            float fatData = userRecord2.getFatPercent();
            float v = fatData / 10f;
            // These values print the raw float, so 235 shows as 23.5%, without the fixed %.1f
            // format that refreshUI uses.
            fatNum.setText(fatData == 0 ? "- -" : (fatData / 10f) + "%");
            if (v >= 75 || v <= 4) {
                fatNum.setTextColor(Color.rgb(255, 0, 0));
            } else {
                fatNum.setTextColor(Color.rgb(0, 0, 0));
            }

            float moisturePercent = userRecord2.getMoisturePercent();
            moistureNum.setText(moisturePercent == 0 ? "- -" : (moisturePercent / 10f) + "%");

            float proteinPercent = userRecord2.getProteinPercent();
            proteinNum.setText(proteinPercent == 0 ? "- -" : (proteinPercent / 10f) + "%");

            float musclePercent = userRecord2.getMusclePercent();
            muscleNum.setText(musclePercent == 0 ? "- -" : (musclePercent / 10f) + "%");

            float boneweight_percent = userRecord2.getBonePercent();
            boneNum.setText(boneweight_percent == 0 ? "- -" : (boneweight_percent / 10f) + "%");

            int bmrData = userRecord2.getBmr();
            bmrNum.setText(bmrData == 0 ? "- -" : bmrData + "KCAL");

            int amrData = userRecord2.getAmr();
            amrNum.setText(amrData == 0 ? "- -" : amrData + "KCAL");

            // With zero fat, as in a weight-only record, all three range pointers are hidden
            // instead of placed.
            if (userRecord2.getFatPercent() == 0) {
                setPointImage(fatExpLayout, 0);
                setPointImage(moistureExpLayout, 0);
                setPointImage(muscleExpLayout, 0);
            } else {
                setPointImage(fatExpLayout, fatRange.setPointNum(v));
                setPointImage(moistureExpLayout, moistureRange.setPointNum(moisturePercent / 10f));
                setPointImage(muscleExpLayout, muscleRange.setPointNum(musclePercent / 10f));
            }
        } else {
            progressBar.setWeight(new BigDecimal(0), new BigDecimal(0), new BigDecimal(0));
            progressBar.setUnitType(MyApp.selectWeightUnit);
            clearUI();
        }
    }

    /**
     * Resets the six body values to "- -" and sets each range pointer to whatever level its view
     * returns for -1; the weight dial, body age and health grade are left unchanged.
     */
    public void clearUI() {

        fatNum.setText("- -");
        moistureNum.setText("- -");
        proteinNum.setText("- -");
        muscleNum.setText("- -");
        setPointImage(fatExpLayout, fatRange.setPointNum(-1));
        setPointImage(moistureExpLayout, moistureRange.setPointNum(-1));
        setPointImage(muscleExpLayout, muscleRange.setPointNum(-1));
        boneNum.setText("- -");
        bmrNum.setText("- -");
        amrNum.setText("- -");
    }

    /**
     * Sets the image tagged PointImage: 1 shows the high icon, -1 the low icon and 0 none; any
     * other level leaves the image unchanged.
     */
    private void setPointImage(ViewGroup viewGroup, int pointLevel) {
        switch (pointLevel) {
            case 1:
                ((ImageView) viewGroup.findViewWithTag("PointImage")).setImageResource(R.mipmap.icon_heigh);
                break;

            case 0:
                ((ImageView) viewGroup.findViewWithTag("PointImage")).setImageResource(0);
                break;

            case -1:
                ((ImageView) viewGroup.findViewWithTag("PointImage")).setImageResource(R.mipmap.icon_low);
                break;
        }
    }

    /**
     * Returns the inflated root, which is null until onCreateView has run.
     */
    public View getTabHomeLayout() {
        return tabHomeLayout;
    }

}
