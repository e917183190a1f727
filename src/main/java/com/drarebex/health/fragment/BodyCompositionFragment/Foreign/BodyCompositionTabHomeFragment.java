/*
 * Shows a scale user's body composition and records new measurements from a Bluetooth scale.
 * onCreateView inflates the layout, init binds the views and icons, and reportView fills them from
 * the stored record nearest to now for the current user and device type. While the fragment is
 * resumed, a broadcast receiver takes scale frames and app events. displayData parses each
 * dash-separated frame into the shared userRecord and updates the weight dial live. Once the
 * record reports itself full, it checks the fat value, shows all values, computes AMR, saves the
 * record, updates the user's current weight and broadcasts a save action.
 */
package com.drarebex.health.fragment.BodyCompositionFragment.Foreign;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.Ble_DeviceDAO;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_InfoDAO;
import com.drarebex.health.dao.User_RecordDAO;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.relative.ExpandableLayout;
import com.drarebex.health.relative.PopupWindow_SelectDevice;
import com.drarebex.health.relative.RangeView;
import com.drarebex.health.relative.RoundView;
import com.drarebex.health.service.BroadCast;
import com.util.Bitmap.BitmapUtil;
import com.util.dip2px.DensityUtil;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Uses the framework android.app.Fragment; the receiver and the measurement in progress belong to
 * the instance, so each fragment instance builds its own record.
 */
public class BodyCompositionTabHomeFragment extends Fragment {

    /**
     * Device picker built around the inflated layout; it is opened from the device name label and
     * refreshed through ACTION_DEVICE_NOTI.
     */
    private PopupWindow_SelectDevice popDeviceSelect;
    private View tabHomeLayout;

    /**
     * Cached in onCreateView from getActivity; onResume and onPause use it to register and
     * unregister the receiver, so both calls target the same context.
     */
    private Activity activity;

    /**
     * Weight dial; it takes kg, lb and BMI together and is told the unit separately, so every
     * setWeight here is followed by setUnitType.
     */
    private RoundView progressBar;

    /**
     * Starts as an empty record so frames that arrive before any start frame still have somewhere
     * to go. It is set to null after a save or a rejection. After that, body fields are ignored
     * until a frame other than a body frame with "10" in its third field creates a fresh record.
     */
    private UserRecord userRecord = new UserRecord();//本次测量
    /**
     * Obtained from DAOFactory when the fragment is constructed; every query and write passes the
     * activity as context.
     */
    private User_InfoDAO userInfoDAO = DAOFactory.getUserInfoDAOInstance();
    private User_RecordDAO userRecordDAO = DAOFactory.getUserRecordDAOInstance();
    private Ble_DeviceDAO bleDeviceDAO = DAOFactory.getBleDeviceDAOInstance();
    private TextView fatNum;
    private RangeView fatRange;
    private TextView moistureNum;
    private RangeView moistureRange;
    private TextView muscleNum;
    private RangeView muscleRange;
    private TextView boneNum;
    private RangeView boneRange;
    /**
     * Weigh prompt: made visible when a weight frame reads zero, hidden on a nonzero weight, and
     * its text is switched by connection broadcasts.
     */
    private TextView weighingSign;
    private TextView proteinNum;
    private RangeView proteinRange;
    private TextView healthGrade;
    private TextView bodyAge;
    private TextView bmrNum;
    private TextView deviceName;
    private static final String TAG = "BodyCompositionTabHomeF";

    /**
     * Returns null until onCreateView has run.
     */
    public View getTabHomeLayout() {
        return tabHomeLayout;
    }

    /**
     * Empty public constructor, as the framework needs one to recreate fragments.
     */
    public BodyCompositionTabHomeFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with attachToRoot false, because the framework adds the returned view to the
        // container itself.
        tabHomeLayout = inflater.inflate(R.layout.layout_bodycomposition_tab_home_foreign, container,
                false);
        activity = getActivity();
        progressBar = (RoundView) tabHomeLayout.findViewById(R.id.progressBar);
        popDeviceSelect = new PopupWindow_SelectDevice(tabHomeLayout);

        // init must run before reportView, since reportView writes into the views that init looks
        // up.
        init();
        reportView();

        return tabHomeLayout;
    }

    private void init() {
        // Icon size of 22 dp converted to pixels for this screen density; every title icon and the
        // device icon share it.
        int width = DensityUtil.dip2px(activity, 22);
        int height = DensityUtil.dip2px(activity, 22);
        progressBar.SetInfo();
        progressBar.setUnitType(MyApp.selectWeightUnit);

        ((TextView) tabHomeLayout.findViewById(R.id.fatTitle)).setCompoundDrawables(BitmapUtil
                .SetBound(getResources().getDrawable(R.mipmap.icon_fat), 0, 0, width, height), null,
                null, null);
        ((TextView) tabHomeLayout.findViewById(R.id.moistureTitle)).setCompoundDrawables
                (BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_moisture), 0, 0, width,
                        height), null, null, null);
        ((TextView) tabHomeLayout.findViewById(R.id.muscleTitle)).setCompoundDrawables(BitmapUtil
                .SetBound(getResources().getDrawable(R.mipmap.icon_muscle), 0, 0, width, height),
                null, null, null);
        ((TextView) tabHomeLayout.findViewById(R.id.boneTitle)).setCompoundDrawables(BitmapUtil
                .SetBound(getResources().getDrawable(R.mipmap.icon_bone), 0, 0, width, height),
                null, null, null);
        ((TextView) tabHomeLayout.findViewById(R.id.proteinTitle)).setCompoundDrawables
                (BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_protein), 0, 0,
                        width, height), null, null, null);
        ((TextView) tabHomeLayout.findViewById(R.id.bmrTitle)).setCompoundDrawables(BitmapUtil
                .SetBound(getResources().getDrawable(R.mipmap.icon_bmr), 0, 0, width, height),
                null, null, null);

        // One listener is shared by the five expandable sections; it finds the child tagged
        // ExpandImage in the section that changed and plays push-in on expand, push-out on
        // collapse.
        ExpandableLayout.OnExpandListener onExpandListener = new ExpandableLayout.OnExpandListener
                () {
            @Override
            public void OnExpandListener(ViewGroup view, boolean isExpand) {
                if (isExpand) {
                    view.findViewWithTag("ExpandImage").startAnimation(AnimationUtils.loadAnimation
                            (activity.getApplicationContext(), R.anim.point_push_in));
                } else {
                    view.findViewWithTag("ExpandImage").startAnimation(AnimationUtils.loadAnimation
                            (activity.getApplicationContext(), R.anim.point_push_out));
                }
            }
        };

        ((ExpandableLayout) tabHomeLayout.findViewById(R.id.fatExpandLayout)).setOnExpandListener
                (onExpandListener);
        ((ExpandableLayout) tabHomeLayout.findViewById(R.id.moistureExpandLayout))
                .setOnExpandListener(onExpandListener);
        ((ExpandableLayout) tabHomeLayout.findViewById(R.id.muscleExpandLayout))
                .setOnExpandListener(onExpandListener);
        ((ExpandableLayout) tabHomeLayout.findViewById(R.id.boneExpandLayout)).setOnExpandListener
                (onExpandListener);
        ((ExpandableLayout) tabHomeLayout.findViewById(R.id.proteinExpandLayout))
                .setOnExpandListener(onExpandListener);

        fatRange = (RangeView) tabHomeLayout.findViewById(R.id.fatRange);
        moistureRange = (RangeView) tabHomeLayout.findViewById(R.id.moistureRange);
        muscleRange = (RangeView) tabHomeLayout.findViewById(R.id.muscleRange);
        boneRange = (RangeView) tabHomeLayout.findViewById(R.id.boneRange);
        proteinRange = (RangeView) tabHomeLayout.findViewById(R.id.proteinRange);

        weighingSign = (TextView) tabHomeLayout.findViewById(R.id.weighingSign);

        healthGrade = (TextView) tabHomeLayout.findViewById(R.id.healthGrade);
        bodyAge = (TextView) tabHomeLayout.findViewById(R.id.bodyAge);
        fatNum = (TextView) tabHomeLayout.findViewById(R.id.fatNum);
        moistureNum = (TextView) tabHomeLayout.findViewById(R.id.moistureNum);
        muscleNum = (TextView) tabHomeLayout.findViewById(R.id.muscleNum);
        boneNum = (TextView) tabHomeLayout.findViewById(R.id.boneNum);
        proteinNum = (TextView) tabHomeLayout.findViewById(R.id.proteinNum);
        bmrNum = (TextView) tabHomeLayout.findViewById(R.id.bmrNum);
        deviceName = (TextView) tabHomeLayout.findViewById(R.id.deviceName);
        // Each range bar gets its own index from 1 to 5 and a starting value of zero; the receiver
        // repeats these calls when the user or the user's data changes.
        fatRange.SetInfo(1, (float) 0);
        moistureRange.SetInfo(2, (float) 0);
        muscleRange.SetInfo(3, (float) 0);
        boneRange.SetInfo(4, (float) 0);
        proteinRange.SetInfo(5, (float) 0);
        deviceName.setText(MyApp.mDevice.getDeviceName());
        // Types 1, 5 and 6 use icon_scan1, types 2 and 3 use icon_scan2, type 4 uses icon_scan3;
        // any other type leaves the label without an icon.
        switch (MyApp.mDevice.getDeviceType()) {
            case 1:
                deviceName.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R
                        .mipmap.icon_scan1), 0, 0, width, height), null, null, null);
                break;
            case 2:
                deviceName.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R
                        .mipmap.icon_scan2), 0, 0, width, height), null, null, null);
                break;
            case 3:
                deviceName.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R
                        .mipmap.icon_scan2), 0, 0, width, height), null, null, null);
                break;
            case 4:
                deviceName.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R
                        .mipmap.icon_scan3), 0, 0, width, height), null, null, null);
                break;
            case 5:
                deviceName.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R
                        .mipmap.icon_scan1), 0, 0, width, height), null, null, null);
                break;
            case 6:
                deviceName.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R
                        .mipmap.icon_scan1), 0, 0, width, height), null, null, null);
                break;

        }
        // With one stored device or none there is nothing to switch to, so the label is hidden and
        // gets no click listener; with two or more it is shown and opens the picker.
        if (bleDeviceDAO.queryAll(getActivity()).size() <= 1) {
            deviceName.setVisibility(View.INVISIBLE);
        } else {
            deviceName.setVisibility(View.VISIBLE);
            deviceName.setOnClickListener(deviceNameListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // From API 33 the receiver is registered as not exported, so other apps cannot deliver to
        // it; older versions instead require senders to hold BroadCast.RECEIVER_PERMISSION, and
        // the null handler runs onReceive on the main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), BroadCast.RECEIVER_PERMISSION, null);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Balances the registration in onResume; frames sent while paused are not received, so a
        // measurement in progress misses them.
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * Shows the stored record nearest the current time for the current user and device type, or
     * resets the dial and labels when there is none. It reads from the database only and never
     * touches userRecord.
     */
    private void reportView() {
        Calendar cal = Calendar.getInstance();
        UserRecord us = userRecordDAO.queryNearByUserDate(activity, MyApp.mUser.getId(), MyApp
                .mDevice.getDeviceType(), cal.getTime());
        if (us != null) {
            progressBar.setWeight(new BigDecimal(us.getWeight().getKgWeight()), new BigDecimal(us
                    .getWeight().getLbWeight()), new BigDecimal(us.getBmi()));
            progressBar.setUnitType(MyApp.selectWeightUnit);
            float kgWeight = us.getWeight().getKgWeight();

            // Fat is stored in tenths of a percent: 215 shows as 21.5% and places the range
            // pointer at 21.5.
            float tempFat = us.getFatPercent();
            fatNum.setText((tempFat / 10) + "%");
            fatRange.setPointNum(new BigDecimal(tempFat / 10).setScale(1, BigDecimal.ROUND_HALF_UP)
                    .floatValue());

            float tempMoisture = us.getMoistureWeight();
            moistureNum.setText(MyApp.getUnitData(tempMoisture / 10,false));
            // Moisture is stored in tenths of a kilogram; tenths times 10 over body weight gives
            // its share of body weight in percent. With 350 (35.0 kg) at 70.0 kg, 3500 / 70 =
            // 50.0.
            double value =
                    ((tempMoisture * 10) / kgWeight);
            moistureRange.setPointNum(new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP)
                    .floatValue());
            Log.i("weight", "moistureRange==" + new BigDecimal(value).setScale(1, BigDecimal
                    .ROUND_HALF_UP).floatValue());

            float tempProtein = us.getProteinWeight();
            proteinNum.setText(MyApp.getUnitData(tempProtein / 10,false));
            // Same percentage of body weight as moisture, so 112 (11.2 kg) at 70.0 kg gives 1120 /
            // 70 = 16.0.
            value = ((tempProtein * 10) / kgWeight);
            proteinRange.setPointNum(new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP)
                    .floatValue());
            Log.i("weight", "proteinRange==" + new BigDecimal(value).setScale(1, BigDecimal
                    .ROUND_HALF_UP).floatValue());

            int tempBodyAge = us.getBodyAge();
            bodyAge.setText(String.valueOf(tempBodyAge));

            int tempHealth = us.getHealthGrade();
            healthGrade.setText(String.valueOf(tempHealth));

            float tempMuscle = us.getMuscleWeight();
            muscleNum.setText(MyApp.getUnitData(tempMuscle / 10,false));
            value =
                    ((tempMuscle * 10) / kgWeight);
            muscleRange.setPointNum(new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP)
                    .floatValue());
            Log.i("weight", "muscleRange==" + new BigDecimal(value).setScale(1, BigDecimal
                    .ROUND_HALF_UP).floatValue());

            float tempBone = us.getBoneWeight();
            boneNum.setText(MyApp.getUnitData(tempBone / 10,false));
            // Bone follows the same rule: 30 (3.0 kg) at 70.0 kg gives 300 / 70 = 4.2857, rounded
            // half up to 4.3.
            value =
                    ((tempBone * 10) / kgWeight);
            boneRange.setPointNum(new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP)
                    .floatValue());
            Log.i("weight", "boneRange==" + new BigDecimal(value).setScale(1, BigDecimal
                    .ROUND_HALF_UP).floatValue());

            int tempBmr = us.getBmr();
            // BMR is shown as a whole number with the KCAL suffix, without dividing by 10.
            bmrNum.setText(tempBmr + "KCAL");
        } else {
            // Without a stored record the dial shows zero for kg, lb and BMI.
            progressBar.setWeight(new BigDecimal(0), new BigDecimal(0), new BigDecimal(0));
            progressBar.setUnitType(MyApp.selectWeightUnit);
            clearUI();
        }
    }


    /**
     * Puts -- in every number label and moves the moisture pointer to -1; the other range pointers
     * and the dial keep their values.
     */
    private void clearUI() {
        fatNum.setText("--");
        moistureNum.setText("--");
        moistureRange.setPointNum(-1);
        proteinNum.setText("--");
        bodyAge.setText("--");
        healthGrade.setText("--");
        muscleNum.setText("--");
        boneNum.setText("--");
        bmrNum.setText("--");
    }

    /**
     * Parses one frame of dash-separated fields. Fields 0 and 1 identify a weight frame, field 6
     * holds the frame code, and fields 2 to 5 carry the values. A null frame, or one with fewer
     * than eight fields, changes nothing.
     */
    private void displayData(String data) {
        String sign = "-";
        if (data != null) {
            String ss[] = data.split(sign);
            Log.d(TAG, "displayData: " + data);
            if (ss.length > 7) {
                // A third field of "10" in a frame other than a body frame starts a new
                // measurement, discarding any partly filled record.
                if (ss[2].equals("10") && !"B0-B1-B2-B3-C0-D0".contains(ss[6])) {
                    userRecord = new UserRecord();
                    userRecord.setUserId(MyApp.mUser.getId());
                    userRecord.setDataType(MyApp.mDevice.getDeviceType());
                    userRecord.setSignDate(Calendar.getInstance().getTime());
                }
                // A weight frame needs FF and A5 in the first two fields and a listed code in
                // field 6, again matched as a substring. The dial is updated even when userRecord
                // is null, so it keeps following the scale between measurements.
                if (ss[1].equals("A5") && ss[0].equals("FF")) {
                    if ("10-1A-20-30-2A-3A".contains(ss[6])) {
                        CountWeight countWeight = new CountWeight();
                        // Fields 2 and 3 join into a hexadecimal count of tenths of a kilogram: 02
                        // and BC give 0x02BC = 700, which becomes 70.0 kg after dividing by 10 to
                        // one decimal, rounded half up.
                        String weight = ss[2] + ss[3];
                        BigDecimal kg = new BigDecimal(Integer.valueOf(weight, 16));
                        countWeight.setKgWeight(kg.divide(new BigDecimal(10), 1, BigDecimal
                                .ROUND_HALF_UP).floatValue(), true);
                        // A zero reading shows the weigh prompt and blanks the labels.
                        if (kg.intValue() == 0) {
                            weighingSign.setVisibility(View.VISIBLE);
                            clearUI();
                        } else {
                            weighingSign.setVisibility(View.INVISIBLE);
                        }

                        // Fields 4 and 5 give pounds the same way: 06 and 07 give 0x0607 = 1543,
                        // so 154.3 lb.
                        String lb = ss[4] + ss[5];
                        BigDecimal Lb = new BigDecimal(Integer.valueOf(lb, 16));
                        countWeight.setLbWeight(Lb.divide(new BigDecimal(10), 1, BigDecimal
                                .ROUND_HALF_UP).floatValue());
                        if (userRecord != null) {
                            userRecord.setWeight(countWeight);
                        }
                        // CountBmi is given the undivided tenths value (700 for 70.0 kg); the
                        // record stores its result rounded to one decimal, while the dial gets it
                        // unrounded.
                        BigDecimal bmi = MyApp.mUser.CountBmi(kg.floatValue());
                        if (userRecord != null) {
                            userRecord.setBmi(bmi.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue
                                    ());
                        }
                        Log.e("ss", "kg=" + kg.divide(new BigDecimal(10), 1, BigDecimal
                                .ROUND_HALF_UP) + ",lb=" + Lb.divide(new BigDecimal(10), 1,
                                BigDecimal.ROUND_HALF_UP) + ",bmi=" + bmi);
                        progressBar.setWeight(kg.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP),
                                Lb.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP), bmi);
                        progressBar.setUnitType(MyApp.selectWeightUnit);
                    }
                }
                // Body frames fill only an open record. Their fields are parsed as decimal text,
                // not hexadecimal, so joined fields 02 and 15 give 215. Text that is not a decimal
                // number throws NumberFormatException, which the receiver catches, dropping the
                // rest of that frame.
                if (userRecord != null) {
                    if (ss[6].equals("B0")) {
                        String tempFat = ss[2] + ss[3];
                        userRecord.setFatPercent(Integer.valueOf(tempFat));
                    }
                    if (ss[6].equals("B1")) {
                        String tempVisceral = ss[2] + ss[3];
                        userRecord.setVisceral(Integer.valueOf(tempVisceral));
                        String tempMoisture = ss[4] + ss[5];
                        userRecord.setMoistureWeight(Integer.valueOf(tempMoisture));
                    }
                    if (ss[6].equals("B2")) {
                        String tempLbm = ss[2] + ss[3];
                        userRecord.setLbm(Integer.valueOf(tempLbm));
                        String tempProtein = ss[4] + ss[5];
                        userRecord.setProteinWeight(Integer.valueOf(tempProtein));
                    }
                    // B3 reads single fields: body age from field 3 and health grade from field 5.
                    if (ss[6].equals("B3")) {

                        int tempBodyAge = Integer.valueOf(ss[3]);
                        userRecord.setBodyAge(tempBodyAge);

                        int tempHealthGrade = Integer.valueOf(ss[5]);
                        userRecord.setHealthGrade(tempHealthGrade);
                    }
                    if (ss[6].equals("C0")) {
                        String tempMuscle = ss[2] + ss[3];
                        userRecord.setMuscleWeight(Integer.valueOf(tempMuscle));
                        // Bone joins field 5 before field 4, the reverse of every other pair: with
                        // field 4 at 30 and field 5 at 00 the text is 0030, so 30.
                        String tempBone = ss[5] + ss[4];
                        userRecord.setBoneWeight(Integer.valueOf(tempBone));
                    }
                    if (ss[6].equals("D0")) {
                        String tempBMR = ss[2] + ss[3];
                        userRecord.setBmr(Integer.valueOf(tempBMR));
                    }
                }
                // When isScaleFull reports the record complete, the record is checked, shown,
                // saved and then dropped, so it is saved at most once.
                if (userRecord != null && userRecord.isScaleFull()) {
                    float kgWeight = userRecord.getWeight().getKgWeight();
                    Log.i("weight", kgWeight + "");
                    float tempFat = userRecord.getFatPercent();

                    // Fat below 4.0% or above 60.0% rejects the whole measurement with a toast for
                    // low or high fat. Nothing is saved or displayed, and later body frames are
                    // ignored until a new start frame. Exactly 4.0 and 60.0 pass.
                    if (tempFat / 10 < 4.00) {
                        Toast.makeText(getActivity(), "脂肪率过低", Toast.LENGTH_LONG).show();
                        userRecord = null;
                        return;
                    } else if (tempFat / 10 > 60.0) {
                        Toast.makeText(getActivity(), "脂肪率过高", Toast.LENGTH_LONG).show();
                        userRecord = null;
                        return;
                    } else {
                        fatNum.setText(tempFat / 10 + "%");
                        fatRange.setPointNum(new BigDecimal(tempFat / 10).setScale(1, BigDecimal
                                .ROUND_HALF_UP).floatValue());

                        float tempMoisture = userRecord.getMoistureWeight();

                        moistureNum.setText(MyApp.getUnitData(tempMoisture / 10,false));
                        double value =
                                ((tempMoisture * 10) / kgWeight);
                        moistureRange.setPointNum(new BigDecimal(value).setScale(1, BigDecimal
                                .ROUND_HALF_UP).floatValue());


                        float tempProtein = userRecord.getProteinWeight();
                        proteinNum.setText(MyApp.getUnitData(tempProtein / 10,false));
                        value = ((tempProtein * 10) / kgWeight);
                        proteinRange.setPointNum(new BigDecimal(value).setScale(1, BigDecimal
                                .ROUND_HALF_UP).floatValue());

                        int tempBodyAge = userRecord.getBodyAge();
                        bodyAge.setText(String.valueOf(tempBodyAge));

                        int tempHealth = userRecord.getHealthGrade();
                        healthGrade.setText(String.valueOf(tempHealth));

                        float tempMuscle = userRecord.getMuscleWeight();
                        muscleNum.setText(MyApp.getUnitData(tempMuscle / 10,false));
                        value =
                                ((tempMuscle * 10) / kgWeight);
                        muscleRange.setPointNum(new BigDecimal(value).setScale(1,
                                BigDecimal.ROUND_HALF_UP).floatValue());


                        float tempBone = userRecord.getBoneWeight();
                        boneNum.setText(MyApp.getUnitData(tempBone / 10,false));
                        value =
                                ((tempBone * 10) / kgWeight);
                        boneRange.setPointNum(new BigDecimal(value).setScale(1, BigDecimal
                                .ROUND_HALF_UP).floatValue());

                        int tempBmr = userRecord.getBmr();
                        bmrNum.setText(tempBmr + "KCAL");
                        // AMR is BMR times a factor chosen by life mode and sex: mode 2 uses 1.35
                        // for sex 1 and 1.40 otherwise, mode 3 uses 1.45 or 1.5, mode 4 uses 1.7
                        // or 1.85, mode 5 uses 2 or 2.1, and any other mode uses 1.15 for both.
                        // The product is rounded half up to a whole number, so BMR 1500 in mode 3
                        // with sex 1 gives 2175.
                        switch (MyApp.mUser.getLifeMode()) {
                            default:
                                userRecord.setAmr((int) (new BigDecimal(userRecord.getBmr() *
                                        1.15).setScale(0, BigDecimal.ROUND_HALF_UP).intValue()));
                                break;
                            case 2:
                                if (MyApp.mUser.getSex() == 1) {
                                    userRecord.setAmr((int) (new BigDecimal(userRecord.getBmr() *
                                            1.35).setScale(0, BigDecimal.ROUND_HALF_UP).intValue
                                            ()));
                                } else {
                                    userRecord.setAmr((int) (new BigDecimal(userRecord.getBmr() *
                                            1.40).setScale(0, BigDecimal.ROUND_HALF_UP).intValue
                                            ()));
                                }
                                break;
                            case 3:
                                if (MyApp.mUser.getSex() == 1) {
                                    userRecord.setAmr((int) (new BigDecimal(userRecord.getBmr() *
                                            1.45).setScale(0, BigDecimal.ROUND_HALF_UP).intValue
                                            ()));
                                } else {
                                    userRecord.setAmr((int) (new BigDecimal(userRecord.getBmr() *
                                            1.5).setScale(0, BigDecimal.ROUND_HALF_UP).intValue()));
                                }
                                break;
                            case 4:
                                if (MyApp.mUser.getSex() == 1) {
                                    userRecord.setAmr((int) (new BigDecimal(userRecord.getBmr() *
                                            1.7).setScale(0, BigDecimal.ROUND_HALF_UP).intValue()));
                                } else {
                                    userRecord.setAmr((int) (new BigDecimal(userRecord.getBmr() *
                                            1.85).setScale(0, BigDecimal.ROUND_HALF_UP).intValue
                                            ()));
                                }
                                break;
                            case 5:
                                if (MyApp.mUser.getSex() == 1) {
                                    userRecord.setAmr((int) (new BigDecimal(userRecord.getBmr() *
                                            2).setScale(0, BigDecimal.ROUND_HALF_UP).intValue()));
                                } else {
                                    userRecord.setAmr((int) (new BigDecimal(userRecord.getBmr() *
                                            2.1).setScale(0, BigDecimal.ROUND_HALF_UP).intValue()));
                                }
                                break;
                        }

                        // Profile fields are copied in at save time, so the stored record keeps
                        // the height, sex and birth date the user had at this measurement.
                        userRecord.setBirthDate(MyApp.mUser.getBirthDate());
                        userRecord.setCountHeight(MyApp.mUser.getCountHeight());
                        userRecord.setName(MyApp.mUser.getName());
                        userRecord.setSex(MyApp.mUser.getSex());
                        // The record is inserted first, then the user's current weight is updated,
                        // and then other screens are told through ACTION_SAVE_RECORD, with the
                        // kilogram weight as text under the key weight.
                        userRecordDAO.insert(activity, userRecord);

                        UserInfo user = MyApp.mUser;
                        user.setCurrentWeight(userRecord.getWeight().getKgWeight());
                        userInfoDAO.update(activity, user);

                        Bundle bundle = new Bundle();
                        bundle.putString("weight", String.valueOf(userRecord.getWeight()
                                .getKgWeight()));
                        BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_SAVE_RECORD", bundle);
                        userRecord = null;
                    }
                }
            }
        }
    }

    /**
     * Opens the device picker; init attaches this listener only when more than one device is
     * stored.
     */
    private View.OnClickListener deviceNameListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.deviceName:
                    popDeviceSelect.show();
                    break;
            }
        }
    };

    /**
     * Dispatches on the broadcast action; an action in the filter that matches no branch is
     * ignored.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE".equals(action)) {
                // Any exception from parsing is printed and swallowed, so a malformed frame is
                // dropped and the record keeps the fields it already had.
                try {
                    displayData(intent.getStringExtra("com.supra_elektronik.BodyMonitor.EXTRA_DATA"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_DEVICE_NOTI".equals(action)) {
                popDeviceSelect.notiChange();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)) {
                // A unit change redraws the dial in the new unit and reloads the stored record.
                progressBar.setUnitType(MyApp.selectWeightUnit);
                reportView();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)) {
                // On a user switch the range bars are reset, but the stored record is reloaded
                // only when not connected; while connected, the labels wait for incoming frames.
                progressBar.invalidate();
                fatRange.SetInfo(1, (float) 0);
                moistureRange.SetInfo(2, (float) 0);
                muscleRange.SetInfo(3, (float) 0);
                boneRange.SetInfo(4, (float) 0);
                proteinRange.SetInfo(5, (float) 0);
                // 2 = connected
                if (MyApp.mBluetoothLeService.mConnectionState != 2) {
                    reportView();
                }
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE".equals(action)) {
                // A change to the user's data always reloads, whatever the connection state.
                progressBar.invalidate();
                fatRange.SetInfo(1, (float) 0);
                moistureRange.SetInfo(2, (float) 0);
                muscleRange.SetInfo(3, (float) 0);
                boneRange.SetInfo(4, (float) 0);
                proteinRange.SetInfo(5, (float) 0);
                reportView();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_GATT_DISCONNECTED".equals(action)) {
                // Connection events only change the prompt text: one string on disconnect, another
                // once services are discovered.
                weighingSign.setText(getString(R.string.pleaseWeigh2));
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                weighingSign.setText(getString(R.string.pleaseWeigh));
            }

        }
    };

    /**
     * Builds a fresh filter for each registration, listing every action the receiver is to see.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DATA_NOTI");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DEVICE_NOTI");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_GATT_SERVICES_DISCOVERED");
        return intentFilter;
    }
}
