/*
 * Shows the latest body-composition reading for the current user and device, and updates it live
 * from scale data that arrives as broadcasts. onCreateView inflates the layout, binds the views in
 * init and fills them from storage in reportView; onActivityCreated then registers
 * mGattUpdateReceiver, and onDestroyView unregisters it. An ACTION_SEED_USERINFO broadcast creates
 * the in-progress userRecord. displayData then parses each dash-separated hex frame into that
 * record, and once the record is complete it is shown, saved and dropped. Shared state in MyApp
 * (user, device, weight unit, last saved weight) is read and written throughout.
 */
package com.drarebex.health.fragment.HeartFatWeightFragment.Foreign;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.Ble_DeviceDAO;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_InfoDAO;
import com.drarebex.health.dao.User_RecordDAO;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.fragment.BaseFragment;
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
 * Home tab fragment. Its view fields are valid only from onCreateView until onDestroyView, and the
 * receiver is active from onActivityCreated until onDestroyView.
 */
public class HeartFatWeightTabHomeFragment extends BaseFragment {

    private static final String TAG = "HeartFatWeightTabHomeFragment";

    private Activity activity;
    /**
     * Root view inflated in onCreateView and returned by getTabHomeLayout; it is null until
     * onCreateView has run.
     */
    private View tabHomeLayout;

    /**
     * Round gauge for weight and BMI; every setWeight call here is followed by setUnitType so the
     * gauge follows MyApp.selectWeightUnit.
     */
    private RoundView progressBar;

    /**
     * Device picker anchored on the root layout; it is opened from the device label and refreshed
     * on ACTION_DEVICE_NOTI.
     */
    private PopupWindow_SelectDevice popDeviceSelect;
    // 正在接收的测量记录，数据完整后保存
    private UserRecord userRecord = null;

    /**
     * DAO instances from DAOFactory; each query or write passes the activity as its context.
     */
    private User_InfoDAO userInfoDAO = DAOFactory.getUserInfoDAOInstance();
    private User_RecordDAO userRecordDAO = DAOFactory.getUserRecordDAOInstance();
    private Ble_DeviceDAO bleDeviceDAO = DAOFactory.getBleDeviceDAOInstance();

    /**
     * Range bars for fat and moisture; setPointNum returns the value that setPointImage turns into
     * a low, none or high icon.
     */
    private RangeView fatRange;
    private RangeView moistureRange;

    /**
     * Prompt shown while the scale reports a zero reading; its text switches between two strings
     * on disconnect and on service discovery.
     */
    private TextView weighingSign;
    private TextView fatNum;
    private TextView heartNum;
    private TextView moistureNum;
    private TextView muscleNum;
    private TextView boneNum;
    private TextView bmrNum;
    private TextView proteinNum;
    private TextView healthGrade;
    private TextView bodyAge;

    private TextView deviceName;

    private ExpandableLayout fatExpLayout;
    private ExpandableLayout moistureExpLayout;

    public View getTabHomeLayout()
    {
        return this.tabHomeLayout;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without attaching, because the fragment container adds the returned view
        // itself.
        this.tabHomeLayout = inflater.inflate(R.layout.fragment_heart_fat_weight_tab_home_foreign, container, false);
        this.activity = getActivity();

        this.progressBar = (RoundView)this.tabHomeLayout.findViewById(R.id.progressBar);
        this.progressBar.SetInfo();
        this.progressBar.setUnitType(MyApp.selectWeightUnit);

        this.popDeviceSelect = new PopupWindow_SelectDevice(this.tabHomeLayout);

        // init must run before reportView, because reportView writes to the views that init looks
        // up.
        init();
        reportView();

        return this.tabHomeLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // From API 33 (TIRAMISU) a receiver registered at runtime must declare whether it is
        // exported; earlier versions restrict senders with the permission from BroadCast instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.activity.registerReceiver(this.mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.activity.registerReceiver(this.mGattUpdateReceiver, makeGattUpdateIntentFilter(), BroadCast.RECEIVER_PERMISSION, null);
        }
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
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onActivityCreated, so no broadcast reaches views of the
        // discarded layout.
        this.activity.unregisterReceiver(this.mGattUpdateReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds the views, sets the title icons and configures the device label. The 22dp size is
     * converted to pixels once and used as the bounds of every compound drawable.
     */
    private void init()
    {
        int drawLeft1 = DensityUtil.dip2px(this.activity, 22);
        int drawTop1 = DensityUtil.dip2px(this.activity, 22);

        ((TextView)this.tabHomeLayout.findViewById(R.id.heartTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_hearttate) , 0 ,0, drawLeft1, drawTop1), null, null, null);

        ((TextView)this.tabHomeLayout.findViewById(R.id.fatTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_fat) , 0 ,0, drawLeft1, drawTop1), null, null, null);

        ((TextView)this.tabHomeLayout.findViewById(R.id.moistureTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_moisture) , 0 ,0, drawLeft1, drawTop1), null, null, null);

        ((TextView)this.tabHomeLayout.findViewById(R.id.muscleTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_muscle) , 0 ,0, drawLeft1, drawTop1), null, null, null);

        ((TextView)this.tabHomeLayout.findViewById(R.id.boneTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_bone) , 0 ,0, drawLeft1, drawTop1), null, null, null);

        ((TextView)this.tabHomeLayout.findViewById(R.id.bmrTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_bmr) , 0 ,0, drawLeft1, drawTop1), null, null, null);

        // One listener shared by both expandable sections. It animates the child tagged
        // "ExpandImage" with point_push_in when opening and point_push_out when closing.
        ExpandableLayout.OnExpandListener onExpandListener = new ExpandableLayout.OnExpandListener(){
            @Override
            public void OnExpandListener(ViewGroup viewGroup, boolean bExpand) {
                if( bExpand == true){
                    viewGroup.findViewWithTag("ExpandImage").startAnimation(AnimationUtils.loadAnimation(HeartFatWeightTabHomeFragment.this.activity.getApplicationContext(), R.anim.point_push_in));
                }
                else {
                    viewGroup.findViewWithTag("ExpandImage").startAnimation(AnimationUtils.loadAnimation(HeartFatWeightTabHomeFragment.this.activity.getApplicationContext(), R.anim.point_push_out));
                }
            }
        };

        this.fatExpLayout = (ExpandableLayout)this.tabHomeLayout.findViewById(R.id.fatExpandLayout);
        this.moistureExpLayout = (ExpandableLayout)this.tabHomeLayout.findViewById(R.id.moistureExpandLayout);

        this.fatExpLayout.setOnExpandListener(onExpandListener);
        this.moistureExpLayout.setOnExpandListener(onExpandListener);

        this.fatRange = (RangeView)this.tabHomeLayout.findViewById(R.id.fatRange);
        this.moistureRange = (RangeView)this.tabHomeLayout.findViewById(R.id.moistureRange);

        weighingSign = (TextView)this.tabHomeLayout.findViewById(R.id.weighingSign);

        this.heartNum = (TextView)this.tabHomeLayout.findViewById(R.id.heartNum);

        this.fatNum = (TextView)this.tabHomeLayout.findViewById(R.id.fatNum);
        this.moistureNum = (TextView)this.tabHomeLayout.findViewById(R.id.moistureNum);
        this.muscleNum = (TextView)this.tabHomeLayout.findViewById(R.id.muscleNum);
        this.boneNum = (TextView)this.tabHomeLayout.findViewById(R.id.boneNum);
        this.bmrNum = (TextView)this.tabHomeLayout.findViewById(R.id.bmrNum);

        this.deviceName = (TextView)this.tabHomeLayout.findViewById(R.id.deviceName);

        // Both ranges are set up before any value is shown. The same calls are repeated when the
        // user changes or is edited.
        this.fatRange.SetInfo(1, 0);
        this.moistureRange.SetInfo(2, 0);

        this.deviceName.setText(MyApp.mDevice.getDeviceName());
        // Picks the label icon by device type: 1, 5 and 6 use icon_scan1, 2 and 3 use icon_scan2,
        // and 4 uses icon_scan3. Any other type gets no icon.
        switch (MyApp.mDevice.getDeviceType())
        {
            case 1:
            case 5:
            case 6:
                this.deviceName.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_scan1) , 0 ,0, drawLeft1, drawTop1), null, null, null);
                break;
            case 2:
                this.deviceName.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_scan2) , 0 ,0, drawLeft1, drawTop1), null, null, null);
                break;
            case 3:
                this.deviceName.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_scan2) , 0 ,0, drawLeft1, drawTop1), null, null, null);
                break;
            case 4:
                this.deviceName.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_scan3) , 0 ,0, drawLeft1, drawTop1), null, null, null);
                break;
        }
        // With one or no stored devices the label is hidden but keeps its space. Only with two or
        // more does it get the listener that opens the picker.
        if(this.bleDeviceDAO.queryAll(getActivity()).size() <= 1) {
            this.deviceName.setVisibility(View.INVISIBLE);
        }
        else {
            this.deviceName.setVisibility(View.VISIBLE);
            this.deviceName.setOnClickListener(deviceNameListener);
        }

    }

    private View.OnClickListener deviceNameListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Opens the device popup only for clicks whose view id is the device label.
            if(v.getId() == R.id.deviceName) {
                HeartFatWeightTabHomeFragment.this.popDeviceSelect.show();
            }
        }
    };

    /**
     * Loads the stored record nearest to the current time for the current user and device type,
     * then fills the gauge and the value fields. With no such record the gauge is set to zero and
     * clearUI blanks the rest.
     */
    private void reportView()
    {
        Calendar c = Calendar.getInstance();

        UserRecord appUserRecord = this.userRecordDAO.queryNearByUserDate(this.activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(), c.getTime());

        if(appUserRecord != null)
        {
            // Record values are floats and are wrapped in BigDecimal because the gauge takes
            // BigDecimal arguments.
            this.progressBar.setWeight(new BigDecimal(appUserRecord.getWeight().getKgWeight()), new BigDecimal(appUserRecord.getWeight().getLbWeight()), new BigDecimal(appUserRecord.getBmi()));
            this.progressBar.setUnitType(MyApp.selectWeightUnit);

            int temp = appUserRecord.getHeartRate();
            // Zero counts as missing and shows "- -"; a heart rate of 72 shows "72bpm".
            this.heartNum.setText(temp == 0 ? "- -" : temp + "bpm");

            float temp1 = appUserRecord.getFatPercent();
            // Percentages are stored in tenths, so 215 shows "21.5%". The same value divided by 10
            // goes to the range bar, and its result picks the icon; this happens even when the
            // value is zero.
            this.fatNum.setText(temp1 == 0 ? "- -" : temp1 / 10 + "%");
            int fatNum = this.fatRange.setPointNum(temp1 / 10);
            setPointImage(fatExpLayout, fatNum);

            temp1 = appUserRecord.getMoisturePercent();
            this.moistureNum.setText(temp1 == 0 ? "- -" : temp1 / 10 + "%");
            int moistureNum = this.moistureRange.setPointNum(temp1 / 10);
            setPointImage(moistureExpLayout, moistureNum);

            temp1 = appUserRecord.getMusclePercent();
            this.muscleNum.setText(temp1 == 0 ? "- -" : temp1 / 10 + "%");

            temp1 = appUserRecord.getBonePercent();
            this.boneNum.setText(temp1 == 0 ? "- -" : temp1 / 10 + "%");

            temp = appUserRecord.getBmr();
            // BMR is stored in whole kcal and shown unscaled.
            this.bmrNum.setText(temp == 0 ? "- -" : temp + "KCAL");
        }
        else
        {
            // Zero weights replace whatever the gauge showed before.
            this.progressBar.setWeight(new BigDecimal(0), new BigDecimal(0), new BigDecimal(0));
            this.progressBar.setUnitType(MyApp.selectWeightUnit);

            clearUI();
        }
    }

    /**
     * Blanks every value field and sends -1 to both range bars. setPointImage maps whatever value
     * the bars return to an icon.
     */
    public void clearUI()
    {
        this.heartNum.setText("- -");
        this.fatNum.setText("- -");
        int n = this.fatRange.setPointNum(-1);
        setPointImage(fatExpLayout, n);

        this.moistureNum.setText("- -");
        n = this.moistureRange.setPointNum(-1);
        setPointImage(moistureExpLayout, n);

        this.muscleNum.setText("- -");
        this.boneNum.setText("- -");
        this.bmrNum.setText("- -");
    }

    /**
     * Parses one frame of dash-separated hex byte tokens, such as "FF-A5-02-BC-...". A frame needs
     * at least eight tokens and a first token of "FF", otherwise it is ignored. Token 6 mostly
     * selects what tokens 2 to 5 carry. The branches are independent ifs, so more than one can
     * apply to a frame. Apart from the live weight gauge, every value is stored only while a
     * userRecord exists.
     */
    private void displayData(String str) {
        if (str != null) {

            String ss[] = str.split("-");

            if(ss.length > 7) {
                if (ss[0].equals("FF")) {

                    if ("A5".contains(ss[1])) {
                        if (ss[0].equals("FF") && "10".contains(ss[6])) {

                            // Weight branch: tokens 2 and 3 form the kg value and tokens 4 and 5
                            // the lb value, both in tenths. For example "02"+"BC" is 0x02BC, which
                            // is 700, and dividing by 10 to one decimal with HALF_UP gives 70.0.
                            CountWeight weight = new CountWeight();
                            String kg = ss[2] + ss[3];
                            // A token that is not hex makes Integer.valueOf throw
                            // NumberFormatException, which nothing in this method catches.
                            BigDecimal kgWeight = new BigDecimal(Integer.valueOf(kg, 16));

                            weight.setKgWeight(kgWeight.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP).floatValue(), true);

                            // The test uses the raw value, so only a reading of exactly zero shows
                            // the prompt and blanks the fields. It also sets MyApp.temp_weight to
                            // -100, so the next completed weight cannot match it.
                            if (kgWeight.intValue() == 0) {
                                this.weighingSign.setVisibility(View.VISIBLE);
                                clearUI();
                                MyApp.temp_weight = -100;
                            } else {
                                this.weighingSign.setVisibility(View.INVISIBLE);
                            }

                            String lb = ss[4] + ss[5];
                            BigDecimal lbWeight = new BigDecimal(Integer.valueOf(lb, 16));
                            weight.setLbWeight(lbWeight.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP).floatValue());

                            BigDecimal bmi_value = MyApp.mUser.CountBmi(kgWeight.floatValue());

                            // Weight and BMI go onto the record only while one is in progress. The
                            // record gets BMI rounded to one decimal, while the gauge gets the
                            // unrounded value.
                            if (this.userRecord != null) {
                                this.userRecord.setWeight(weight);
                                this.userRecord.setBmi(bmi_value.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
                            }

                            // The gauge is updated on every weight frame, even when no record is
                            // in progress.
                            this.progressBar.setWeight(kgWeight.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP), lbWeight.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP), bmi_value);
                            this.progressBar.setUnitType(MyApp.selectWeightUnit);
                        }
                    }

                    // Fat and moisture, in tenths of a percent, from tokens 2–3 and 4–5, stored as
                    // read.
                    if (ss[6].equals("B0")) {
                        String fatPercent = ss[2] + ss[3];
                        String moisturePercent = ss[4] + ss[5];

                        if (this.userRecord != null) {
                            this.userRecord.setFatPercent(Integer.valueOf(fatPercent, 16));
                            this.userRecord.setMoisturePercent(Integer.valueOf(moisturePercent, 16));
                        }
                    }

                    // Visceral value from tokens 2–3 and moisture weight from tokens 4–5, stored
                    // as read.
                    if (ss[6].equals("B1")) {
                        String visceral = ss[2] + ss[3];
                        String moistureWeight = ss[4] + ss[5];

                        if (this.userRecord != null) {
                            this.userRecord.setVisceral(Integer.valueOf(visceral, 16));
                            this.userRecord.setMoistureWeight(Integer.valueOf(moistureWeight, 16));
                        }
                    }

                    if (ss[6].equals("B2")) {
                        // Only tokens 4 and 5 are used in this frame.
                        String proteinPercent = ss[4] + ss[5];

                        if (this.userRecord != null) {
                            this.userRecord.setProteinPercent(Integer.valueOf(proteinPercent, 16));
                        }

                        // Lean mass in tenths of a kg is kg×10×(1 − fat/1000). For 70.0 kg and fat
                        // 200 that is 700×0.8 = 560. It is set only if weight and fat are already
                        // on the record when this frame arrives.
                        if (this.userRecord != null && this.userRecord.getFatPercent() != 0 && this.userRecord.getWeight() != null) {
                            this.userRecord.setLbm(new BigDecimal(this.userRecord.getWeight().getKgWeight() * 10 * (1 - this.userRecord.getFatPercent() / 1000.0f)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                        }
                    }

                    if (ss[6].equals("B3")) {
                        // Each of these values is a single token, 3 and 5, not a pair.
                        String bodyAge = ss[3];
                        String healthGrade = ss[5];

                        if (this.userRecord != null) {
                            this.userRecord.setBodyAge(Integer.valueOf(bodyAge, 16));
                            this.userRecord.setHealthGrade(Integer.valueOf(healthGrade, 16));
                        }
                    }

                    if (ss[6].equals("C0")) {
                        String musclePercent = ss[2] + ss[3];
                        // Bone joins tokens 5 and 4 in that order, the reverse of every other
                        // pair. Tokens "12" and "00" at 4 and 5 give "0012", which is 18.
                        String bonePercent = ss[5] + ss[4];

                        if (this.userRecord != null) {
                            this.userRecord.setMusclePercent(Integer.valueOf(musclePercent, 16));
                            this.userRecord.setBonePercent(Integer.valueOf(bonePercent, 16));
                        }
                    }

                    if (ss[6].equals("D0")) {
                        // Whole-kcal BMR from tokens 2 and 3; the activity value below is derived
                        // from it.
                        String bmrPercent = ss[2] + ss[3];

                        if (this.userRecord != null) {
                            this.userRecord.setBmr(Integer.valueOf(bmrPercent, 16));
                        }
                    }

                    // Heart rate is keyed on token 1 instead of token 6 and uses only token 2.
                    if (ss[1].equals("53") ) {
                        Log.i("longlong", "5353==5353");
                        String heart = ss[2];

                        if (this.userRecord != null) {
                            Log.i("longlong", "setHeartRate==" + Integer.valueOf(heart, 16));

                            this.userRecord.setHeartRate(Integer.valueOf(heart, 16));
                        }
                    }

                    // Once isScaleFull reports the record complete, the fields are refreshed from
                    // it on each following frame until it is saved and dropped.
                    if (this.userRecord != null && this.userRecord.isScaleFull()) {
                        int temp = this.userRecord.getHeartRate();
                        this.heartNum.setText(temp == 0 ? "- -" : temp + "bpm");

                        float temp1 = this.userRecord.getFatPercent();
                        this.fatNum.setText(temp1 == 0 ? "- -" : temp1 / 10 + "%");
                        int fatNum = this.fatRange.setPointNum(temp1 / 10);
                        setPointImage(fatExpLayout, fatNum);

                        temp1 = this.userRecord.getMoisturePercent();
                        this.moistureNum.setText(temp1 == 0 ? "- -" : temp1 / 10 + "%");
                        int moistureNum = this.moistureRange.setPointNum(temp1 / 10);
                        setPointImage(moistureExpLayout, moistureNum);

                        temp1 = this.userRecord.getMusclePercent();
                        this.muscleNum.setText(temp1 == 0 ? "- -" : temp1 / 10 + "%");

                        temp1 = this.userRecord.getBonePercent();
                        this.boneNum.setText(temp1 == 0 ? "- -" : temp1 / 10 + "%");

                        temp = this.userRecord.getBmr();
                        this.bmrNum.setText(temp == 0 ? "- -" : temp + "KCAL");

                        // The activity value is BMR times a factor set by life mode and sex. For
                        // BMR 1500 and mode 2 it is 2025 when sex is 1 and 2100 otherwise. Modes
                        // other than 2 to 5 use 1.15 for both sexes, which gives 1725.
                        switch (MyApp.mUser.getLifeMode()) {
                            case 2:
                                this.userRecord.setAmr(MyApp.mUser.getSex() == 1 ? new BigDecimal(this.userRecord.getBmr() * 1.35).setScale(0, BigDecimal.ROUND_HALF_UP).intValue() : new BigDecimal(this.userRecord.getBmr() * 1.4).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                                break;
                            case 3:
                                this.userRecord.setAmr(MyApp.mUser.getSex() == 1 ? new BigDecimal(this.userRecord.getBmr() * 1.45).setScale(0, BigDecimal.ROUND_HALF_UP).intValue() : new BigDecimal(this.userRecord.getBmr() * 1.5).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                                break;
                            case 4:
                                this.userRecord.setAmr(MyApp.mUser.getSex() == 1 ? new BigDecimal(this.userRecord.getBmr() * 1.7).setScale(0, BigDecimal.ROUND_HALF_UP).intValue() : new BigDecimal(this.userRecord.getBmr() * 1.85).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                                break;
                            case 5:
                                this.userRecord.setAmr(MyApp.mUser.getSex() == 1 ? new BigDecimal(this.userRecord.getBmr() * 2).setScale(0, BigDecimal.ROUND_HALF_UP).intValue() : new BigDecimal(this.userRecord.getBmr() * 2.1).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                                break;
                            default:
                                this.userRecord.setAmr(new BigDecimal(this.userRecord.getBmr() * 1.15).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                                break;
                        }

                        // The record is saved only when its kg weight differs exactly from
                        // MyApp.temp_weight, the last saved weight. Repeated complete frames with
                        // the same reading therefore add no duplicates. A zero reading resets
                        // temp_weight, which lets the same weight be saved again later.
                        if (this.userRecord.getWeight().getKgWeight() != MyApp.temp_weight) {
                            MyApp.temp_weight = this.userRecord.getWeight().getKgWeight();

                            // Copies the profile fields onto the record, so the saved row holds
                            // the user's data as of this measurement.
                            this.userRecord.setBirthDate(MyApp.mUser.getBirthDate());
                            this.userRecord.setCountHeight(MyApp.mUser.getCountHeight());
                            this.userRecord.setName(MyApp.mUser.getName());
                            this.userRecord.setSex(MyApp.mUser.getSex());

                            this.userRecordDAO.insert(this.activity, this.userRecord);

                            // MyApp.mUser is changed in place, so the new current weight is
                            // visible across the app before the update is written.
                            UserInfo userInfo = MyApp.mUser;

                            userInfo.setCurrentWeight(this.userRecord.getWeight().getKgWeight());

                            this.userInfoDAO.update(this.activity, userInfo);

                            Bundle bundle = new Bundle();
                            bundle.putString("weight", String.valueOf(this.userRecord.getWeight().getKgWeight()));
                            // Announces the save, with the kg weight as a string under the
                            // "weight" key.
                            BroadCast.Update(this.activity, "com.supra_elektronik.BodyMonitor.ACTION_SAVE_RECORD", bundle);

                            // Dropping the record means later frames are no longer stored until
                            // the next ACTION_SEED_USERINFO creates a new one.
                            this.userRecord = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the icon tagged "PointImage": -1 gives the low icon, 0 clears it and 1 gives the high
     * icon. Any other value leaves the icon as it was.
     */
    private void setPointImage(ViewGroup group, int n)
    {
        switch (n)
        {
            case -1:
                ((ImageView)group.findViewWithTag("PointImage")).setImageResource(R.mipmap.icon_low);
                break;
            case 0:
                ((ImageView)group.findViewWithTag("PointImage")).setImageResource(0);
                break;
            case 1:
                ((ImageView)group.findViewWithTag("PointImage")).setImageResource(R.mipmap.icon_heigh);
                break;
        }
    }

    /**
     * Dispatches scale and app broadcasts. It is registered without a handler, so it runs on the
     * main thread and can touch views directly. ACTION_DATA_NOTI and ACTION_ADD_USER are received
     * but change nothing.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.supra_elektronik.BodyMonitor.ACTION_DATA_NOTI".equals(action)) {
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE".equals(action)) {

                displayData(intent.getStringExtra("com.supra_elektronik.BodyMonitor.EXTRA_DATA"));

            } else if ("com.supra_elektronik.BodyMonitor.ACTION_SEED_USERINFO".equals(action)) {
                // Starts a fresh record stamped with the current user, device type and time. Any
                // earlier unsaved record is replaced.
                HeartFatWeightTabHomeFragment.this.userRecord = new UserRecord();
                HeartFatWeightTabHomeFragment.this.userRecord.setUserId(MyApp.mUser.getId());
                HeartFatWeightTabHomeFragment.this.userRecord.setDataType(MyApp.mDevice.getDeviceType());
                HeartFatWeightTabHomeFragment.this.userRecord.setSignDate(Calendar.getInstance().getTime());
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_DEVICE_NOTI".equals(action)) {
                HeartFatWeightTabHomeFragment.this.popDeviceSelect.notiChange();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)) {
                // After a unit change the gauge takes the new unit and the stored reading is
                // loaded again.
                HeartFatWeightTabHomeFragment.this.progressBar.setUnitType(MyApp.selectWeightUnit);
                HeartFatWeightTabHomeFragment.this.reportView();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)) {
                HeartFatWeightTabHomeFragment.this.progressBar.invalidate();
                HeartFatWeightTabHomeFragment.this.fatRange.SetInfo(1, 0);
                HeartFatWeightTabHomeFragment.this.moistureRange.SetInfo(2, 0);

                // Reloads from storage only when the BLE service's connection state is not 2;
                // otherwise the shown values stay as they are.
                if(MyApp.mBluetoothLeService.mConnectionState != 2) {
                    HeartFatWeightTabHomeFragment.this.reportView();
                }

            } else if ("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE".equals(action)) {
                // Profile edits always reload, unlike user selection, which depends on the
                // connection state.
                HeartFatWeightTabHomeFragment.this.progressBar.invalidate();
                HeartFatWeightTabHomeFragment.this.fatRange.SetInfo(1, 0);
                HeartFatWeightTabHomeFragment.this.moistureRange.SetInfo(2, 0);

                HeartFatWeightTabHomeFragment.this.reportView();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_GATT_DISCONNECTED".equals(action)) {
                // The prompt text follows the link state: pleaseWeigh2 after a disconnect,
                // pleaseWeigh once services are discovered.
                HeartFatWeightTabHomeFragment.this.weighingSign.setText(HeartFatWeightTabHomeFragment.this.getString(R.string.pleaseWeigh2));
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                HeartFatWeightTabHomeFragment.this.weighingSign.setText(HeartFatWeightTabHomeFragment.this.getString(R.string.pleaseWeigh));
            }
        }
    };

    /**
     * Static, since it uses no instance state. It lists every action the receiver is registered
     * for, including two that the receiver ignores.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DATA_NOTI");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DEVICE_NOTI");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SEED_USERINFO");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_ADD_USER");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_GATT_SERVICES_DISCOVERED");
        return intentFilter;
    }


}
