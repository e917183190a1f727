/*
 * Shows the current user's weight and body-composition readings and builds a new record from live
 * scale packets sent by broadcast. onCreateView inflates the layout, binds the views in init() and
 * then fills them from the stored record closest to now through reportView(); init() has to run
 * first because reportView() writes to the views it binds. The receiver registered in
 * onActivityCreated drives the live path: ACTION_SEED_USERINFO creates a fresh userRecord, each
 * ACTION_DATA_AVAILABLE packet is parsed by displayData() into that record, and a complete record
 * is shown, stored, copied into the user profile and announced by broadcast. The fragment shares
 * MyApp.mUser, MyApp.mDevice, MyApp.selectWeightUnit and MyApp.temp_weight with the rest of the
 * app.
 */
package com.drarebex.health.fragment.HeartFatWeightFragment.Inland;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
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

public class HeartFatWeightTabHomeFragment extends Fragment {
    private static final String TAG = "HeartFatWeightTabHomeFragment";
    private View tabHomeLayout;
    private RoundView progressBar;
    private Activity activity;
    private PopupWindow_SelectDevice popDeviceSelect;
    public View getTabHomeLayout(){
        return tabHomeLayout;
    }
    private RangeView fatRange,moistureRange;
    private TextView deviceName,heartNum,fatNum,moistureNum,muscleNum,boneNum,bmrNum,bodyAge,healthGrade,weighingSign,proteinNum;
    private ExpandableLayout fatExpLayout,moistureExpLayout;

    /**
     * The record being filled during one weighing. It is null before the first
     * ACTION_SEED_USERINFO and again after a complete record is saved, and while it is null
     * displayData() still updates the weight gauge but stores no packet values.
     */
    private UserRecord userRecord = null;
    /**
     * Both DAOs are fetched once, when the fragment is constructed, and are reused by reportView()
     * and by the save step in displayData().
     */
    private User_InfoDAO userInfoDAO = DAOFactory.getUserInfoDAOInstance();
    private User_RecordDAO userRecordDAO = DAOFactory.getUserRecordDAOInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout, activity and progressBar are set here before anything else runs, because
        // init(), reportView() and the receiver all read these fields later.
        tabHomeLayout = inflater.inflate(R.layout.fragment_heart_fat_weight_tab_home_inland, container, false);
        activity = getActivity();
        progressBar = (RoundView) tabHomeLayout.findViewById(R.id.progressBar);
        // The gauge gets the current unit right away, and reportView() sets it again after loading
        // a weight, so either unit shows correctly from the first frame.
        progressBar.SetInfo();
        progressBar.setUnitType(MyApp.selectWeightUnit);

        // The popup must exist before any click reaches deviceNameListener, which calls show() on
        // it, and before ACTION_DEVICE_NOTI calls notiChange() on it.
        popDeviceSelect = new PopupWindow_SelectDevice(tabHomeLayout);
        init(); // 初始化UI
        reportView(); // 绑定数据到页面

        return tabHomeLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver is limited to broadcasts from this app: by the flag on API 33 and later,
        // where it exists, and by the permission before. It is unregistered in onDestroy, so it
        // keeps receiving while the fragment is stopped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), BroadCast.RECEIVER_PERMISSION, null);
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
    public void onDestroy() {
        super.onDestroy();
        // It unregisters through the activity captured in onCreateView, which is the same Context
        // the receiver was registered on.
        activity.unregisterReceiver(mGattUpdateReceiver);

    }

    private void init(){
        // Converts 22dp to pixels for the icon bounds: setCompoundDrawables draws nothing unless
        // the drawable already has bounds, which is why every icon goes through
        // BitmapUtil.SetBound with this size.
        int Width = DensityUtil.dip2px(activity, 22);
        int Height = DensityUtil.dip2px(activity, 22);

        TextView heartTitle = (TextView) tabHomeLayout.findViewById(R.id.heartTitle);
        TextView fatTitle = (TextView) tabHomeLayout.findViewById(R.id.fatTitle);
        TextView moistureTitle = (TextView) tabHomeLayout.findViewById(R.id.moistureTitle);
        TextView muscleTitle = (TextView) tabHomeLayout.findViewById(R.id.muscleTitle);
        TextView boneTitle = (TextView) tabHomeLayout.findViewById(R.id.boneTitle);
        TextView bmrTitle = (TextView) tabHomeLayout.findViewById(R.id.bmrTitle);
        heartTitle.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_hearttate), 0, 0, Width, Height), null, null, null);
        fatTitle.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_fat), 0, 0, Width, Height), null, null, null);
        moistureTitle.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_moisture), 0, 0, Width, Height), null, null, null);
        muscleTitle.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_muscle), 0, 0, Width, Height), null, null, null);
        boneTitle.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_bone), 0, 0, Width, Height), null, null, null);
        bmrTitle.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_bmr), 0, 0, Width, Height), null, null, null);

        // One listener is shared by the fat and moisture layouts, and it acts only on the
        // ViewGroup passed in. When that group expands it plays the push-in animation on the child
        // tagged "ExpandImage", and when it collapses it plays push-out, so both layouts need a
        // child with that tag.
        ExpandableLayout.OnExpandListener expandListener =new ExpandableLayout.OnExpandListener() {
            @Override
            public void OnExpandListener(ViewGroup rangeView, boolean mExpand) {
                if (mExpand){
                    rangeView.findViewWithTag("ExpandImage").startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(),
                            R.anim.point_push_in));
                }else{
                    rangeView.findViewWithTag("ExpandImage").startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(),
                            R.anim.point_push_out));

                }
            }
        };


        fatExpLayout=(ExpandableLayout)tabHomeLayout.findViewById(R.id.fatExpandLayout);
        moistureExpLayout=(ExpandableLayout)tabHomeLayout.findViewById(R.id.moistureExpandLayout);
        fatExpLayout.setOnExpandListener(expandListener);
        moistureExpLayout.setOnExpandListener(expandListener);
        
        fatRange=(RangeView)tabHomeLayout.findViewById(R.id.fatRange);
        moistureRange=(RangeView)tabHomeLayout.findViewById(R.id.moistureRange);


        weighingSign = (TextView) tabHomeLayout.findViewById(R.id.weighingSign);
        heartNum = (TextView) tabHomeLayout.findViewById(R.id.heartNum);
        fatNum = (TextView) tabHomeLayout.findViewById(R.id.fatNum);
        moistureNum = (TextView) tabHomeLayout.findViewById(R.id.moistureNum);
        muscleNum = (TextView) tabHomeLayout.findViewById(R.id.muscleNum);
        boneNum = (TextView) tabHomeLayout.findViewById(R.id.boneNum);
        bmrNum = (TextView) tabHomeLayout.findViewById(R.id.bmrNum);

        deviceName= (TextView)tabHomeLayout.findViewById(R.id.deviceName);

        // Each range view is reset to a point value of 0 here; the first argument is 1 for the fat
        // range and 2 for the moisture range and is passed to SetInfo unchanged.
        fatRange.SetInfo(1,0f);
        moistureRange.SetInfo(2,0f);

        // With no device selected, the name is blank and no icon is set, but the click listener
        // below is still attached, so the popup can be used to choose a device.
        deviceName.setText(MyApp.mDevice == null ? "" : MyApp.mDevice.getDeviceName() );

        //根据设备类型设置设备图标
        if(MyApp.mDevice != null){
            // Types 2 and 3 share icon_scan2, and type 4 gets icon_scan3. Types 1, 5, 6 and any
            // unlisted type all get icon_scan1.
            switch (MyApp.mDevice.getDeviceType()) {
                case 1:
                case 5:
                case 6:
                    deviceName.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_scan1), 0, 0, Width, Height), null, null, null);
                    break;
                case 2:
                    deviceName.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_scan2), 0, 0, Width, Height), null, null, null);
                    break;
                case 3:
                    deviceName.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_scan2), 0, 0, Width, Height), null, null, null);
                    break;
                case 4:
                    deviceName.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_scan3), 0, 0, Width, Height), null, null, null);
                    break;
                default:
                    deviceName.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_scan1), 0, 0, Width, Height), null, null, null);
                    break;
            }
        }

        //点击设备名称，弹框更换设备
        deviceName.setOnClickListener(deviceNameListener);



    }
    /**
     * This field is set when the fragment is constructed, so it exists before init() attaches it.
     * The switch only acts on the deviceName id, so if the listener is attached to any other view,
     * clicks on that view do nothing.
     */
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
    
    
    private void reportView(){
        Calendar r = Calendar.getInstance();
        // Loads the stored record closest to now for the current user and device type. MyApp.mUser
        // must be non-null here; with no device selected, no record is loaded, as in init(), which
        // tolerates a missing device.
        UserRecord mUserRecord = MyApp.mDevice == null ? null : userRecordDAO.queryNearByUserDate(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(), r.getTime());  // 查找当前时间最近的记录
        // With a record, each stored percentage is in tenths and is divided by 10 for display, and
        // zero is shown as "- -"; with none, the gauge is set to zero and every field is cleared.
        if (mUserRecord != null){
            progressBar.setWeight(new BigDecimal(mUserRecord.getWeight().getKgWeight()),
                    new BigDecimal(mUserRecord.getWeight().getLbWeight()), new BigDecimal(mUserRecord.getBmi()));
            progressBar.setUnitType(MyApp.selectWeightUnit);

            int heartRate = mUserRecord.getHeartRate();
            heartNum.setText(heartRate == 0 ? "- -" : heartRate + "bpm");
            float fat = mUserRecord.getFatPercent();
            // The division is done in float, so a stored fat value of 250 shows as "25.0%" and 0
            // shows as "- -". The same tenths value divided by 10 also goes to the range view.
            fatNum.setText(fat == 0 ? "- -" : fat / 10 + "%");
            // setPointNum on the range returns an int that setPointImage maps to an icon: 1 sets
            // the high icon, -1 the low icon, 0 clears it, and any other value leaves the current
            // image in place.
            setPointImage(fatExpLayout,fatRange.setPointNum(fat/10));

            float moisture = mUserRecord.getMoisturePercent();
            moistureNum.setText(moisture == 0 ? "- -" : moisture / 10 + "%");
            setPointImage(moistureExpLayout,moistureRange.setPointNum(moisture / 10));

            float muscle = mUserRecord.getMusclePercent();
            muscleNum.setText(muscle == 0 ? "- -" : muscle / 10 + "%");
            float bone = mUserRecord.getBonePercent();
            boneNum.setText(bone == 0 ? "- -" : bone / 10 + "%");
            int bmr = mUserRecord.getBmr();
            bmrNum.setText(bmr == 0 ? "- -" : bmr + "KCAL");
        }
        else{
            // All three gauge values are zero here, and the unit is reapplied so that the zero is
            // shown in the unit that is currently selected.
            progressBar.setWeight(new BigDecimal(0), new BigDecimal(0),  new BigDecimal(0));
            progressBar.setUnitType(MyApp.selectWeightUnit);
            clearUI();
        }
    }


    //清空数据
    private void clearUI(){
        // Resets every reading to "- -" and passes -1 to both range views. It does not touch the
        // weight gauge, so callers that also want the gauge zeroed set it themselves, as
        // reportView() does.
        heartNum.setText("- -");
        fatNum.setText("- -");
        setPointImage(fatExpLayout,fatRange.setPointNum(-1));
        moistureNum.setText("- -");
        setPointImage(moistureExpLayout,moistureRange.setPointNum(-1));
        muscleNum.setText("- -");
        boneNum.setText("- -");
        bmrNum.setText("- -");
    }

    /**
     * Parses one scale packet, a string of hex bytes joined by "-", and stores its values in
     * userRecord. Index 6 selects the block type and each block check is a separate if, so every
     * block that matches is applied. Any token that is not valid hex makes Integer.valueOf throw
     * NumberFormatException, and nothing in this method or the receiver catches it.
     */
    private void displayData(String check) {
        if (check != null) {
            String[] arrays = check.split("-");
            // At least 8 tokens are needed, because the checks below read up to index 6 and
            // anything shorter is ignored. Every block below also requires the first token to be
            // "FF".
            if(arrays.length > 7){
                if (arrays[0].equals("FF")) {
                    // This is the weight block. The check uses String.contains, so arrays[1] and
                    // arrays[6] are matched as substrings of "A5" and "10", not as whole tokens.
                    if ("A5".contains(arrays[1])&&arrays[0].equals("FF")&&"10".contains(arrays[6])) {

                        CountWeight weight = new CountWeight();
                        String w_kg = arrays[2] + arrays[3];
                        // Bytes 2 and 3 form one big-endian 16-bit value in tenths of a kilogram;
                        // for example "01","F4" gives 0x01F4 = 500, which becomes 50.0 kg after
                        // the HALF_UP division. Bytes 4 and 5 give pounds in the same way.
                        BigDecimal kg = new BigDecimal(Integer.valueOf(w_kg, 16));
                        weight.setKgWeight(kg.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP).floatValue(), true);
                        // A raw weight of 0 means nothing is on the scale yet, so the "weighing"
                        // sign is shown and the readings are cleared. Setting temp_weight to -100
                        // makes sure the next complete record cannot match it and will be saved.
                        if(kg.intValue() == 0){
                            weighingSign.setVisibility(View.VISIBLE);
                            clearUI();
                            MyApp.temp_weight = -100;
                        }
                        else{
                            weighingSign.setVisibility(View.INVISIBLE);
                        }
                        String w_lb = arrays[4] + arrays[5];
                        BigDecimal lb = new BigDecimal(Integer.valueOf(w_lb, 16));
                        weight.setLbWeight(lb.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP).floatValue());

                        BigDecimal bmi = MyApp.mUser.CountBmi(kg.floatValue());
                        //记录
                        if(userRecord != null){
                            userRecord.setWeight(weight);
                            userRecord.setBmi(bmi.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
                        }
                        // The kg and lb values are divided by 10 again at one decimal place, so
                        // the gauge gets the same 50.0 as the record in the example above, while
                        // bmi is passed as CountBmi returned it, without rounding.
                        progressBar.setWeight(kg.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP), lb.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP), bmi);
                        progressBar.setUnitType(MyApp.selectWeightUnit);

                    }

                    // Bytes 2-3 give the fat percentage and bytes 4-5 the moisture percentage,
                    // each in tenths; for example "00","FA" gives 250, which is shown as 25.0%.
                    if (arrays[6].equals("B0")) {
                        String fat = arrays[2] + arrays[3];
                        String water = arrays[4] + arrays[5];
                        if(userRecord != null){
                            userRecord.setFatPercent(Integer.valueOf(fat, 16));
                            userRecord.setMoisturePercent(Integer.valueOf(water, 16));
                        }

                    }
                    // Visceral and moisture weight are stored as the raw 16-bit values and are
                    // never shown on this screen.
                    if (arrays[6].equals("B1")) {
                        String visceral = arrays[2] + arrays[3];
                        String moistureWeight = arrays[4] + arrays[5];
                        if(userRecord != null){
                            userRecord.setVisceral(Integer.valueOf(visceral, 16));
                            userRecord.setMoistureWeight(Integer.valueOf(moistureWeight, 16));
                        }
                    }
                    // For protein only bytes 4 and 5 are read. Lean mass is worked out here only
                    // when a fat value and a weight are already in the record, so it is set only
                    // if the B0 and weight packets arrived before B2.
                    if (arrays[6].equals("B2")) {
                        String protein = arrays[4] + arrays[5];
                        if(userRecord != null){
                            userRecord.setProteinPercent(Integer.valueOf(protein, 16));
                        }
                        //FFM =  1 - 脂肪（fat） 体重(weight)
                        if(userRecord != null && userRecord.getFatPercent() != 0 && userRecord.getWeight() != null) {
                            // Lean mass = kg × 10 × (1 − fat/1000), rounded HALF_UP to an integer.
                            // For example, 50.0 kg with fat 250 gives 500 × 0.75 = 375.
                            userRecord.setLbm(new BigDecimal(userRecord.getWeight().getKgWeight() * 10 * (float)(1 - userRecord.getFatPercent()/(float)1000)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue()); //  脂肪自由体重
                        }
                    }

                    // Body age and health grade each come from a single byte, at index 3 and index
                    // 5, not from a byte pair.
                    if (arrays[6].equals("B3")) {
                        android.util.Log.i("longlong", "B3B3==B3B3");
                        String bodyt = arrays[3];
                        String healthyt = arrays[5];

                        if(userRecord != null){
                            int b = Integer.valueOf(bodyt, 16);
                            userRecord.setBodyAge(b);
                            int h = Integer.valueOf(healthyt, 16);
                            userRecord.setHealthGrade(h);
                            android.util.Log.i("longlong", "setBodyAge==" + b);
                            android.util.Log.i("longlong", "setHealthGrade==" + h);
                        }
                    }

                    if (arrays[6].equals("C0")) {
                        String muscle = arrays[2] + arrays[3];
                        // Muscle reads bytes 2 then 3, while bone joins byte 5 before byte 4, so
                        // the bone value is taken with its two bytes in the opposite order from
                        // the others.
                        String boner = arrays[5] + arrays[4];
                        if(userRecord != null){
                            userRecord.setMusclePercent(Integer.valueOf(muscle, 16));
                            userRecord.setBonePercent(Integer.valueOf(boner, 16));
                        }

                    }

                    if (arrays[6].equals("D0")) {
                        String bmr = arrays[2] + arrays[3];
                        if(userRecord != null){
                            userRecord.setBmr(Integer.valueOf(bmr, 16));
                        }
                    }

                    //心率数据
                    if (arrays[1].equals("53")) {
                        android.util.Log.i("longlong", "5353==5353");

                        String heart = arrays[2];
                        if(userRecord != null){
                            android.util.Log.i("longlong", "setHeartRate==" +  Integer.valueOf(heart, 16));
                            userRecord.setHeartRate(Integer.valueOf(heart, 16));
                        }
                    }

                    //判断全部数据是否已齐全
                    if(userRecord != null && userRecord.isScaleFull()){
                        int heartRate = userRecord.getHeartRate();
                        heartNum.setText(heartRate == 0 ? "- -" : heartRate + "bpm");
                        float fat = userRecord.getFatPercent();
                        fatNum.setText(fat == 0 ? "- -" : fat / 10 + "%");
                        setPointImage(fatExpLayout,fatRange.setPointNum(fat/10));
                        float moisture = userRecord.getMoisturePercent();
                        moistureNum.setText(moisture == 0 ? "- -" : moisture / 10 + "%");
                        setPointImage(moistureExpLayout,moistureRange.setPointNum(moisture / 10));
                        float muscle = userRecord.getMusclePercent();
                        muscleNum.setText(muscle == 0 ? "- -" : muscle / 10 + "%");
                        float bone = userRecord.getBonePercent();
                        boneNum.setText(bone == 0 ? "- -" : bone / 10 + "%");
                        int bmr = userRecord.getBmr();
                        bmrNum.setText(bmr == 0 ? "- -" : bmr + "KCAL");

                        // The active metabolic rate is the BMR times a factor chosen by life mode
                        // and sex, rounded HALF_UP. For example, a BMR of 1500 in mode 2 with sex
                        // 1 gives 1500 × 1.35 = 2025, and any unlisted mode uses 1.15 for both
                        // sexes.
                        switch (MyApp.mUser.getLifeMode()){
                            case 2:
                                if (MyApp.mUser.getSex() == 1)
                                    userRecord.setAmr(new BigDecimal(userRecord.getBmr() * 1.35).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                                else
                                    userRecord.setAmr(new BigDecimal(userRecord.getBmr() * 1.4).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                                break;
                            case 3:
                                if (MyApp.mUser.getSex() == 1)
                                    userRecord.setAmr(new BigDecimal(userRecord.getBmr() * 1.45).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                                else
                                    userRecord.setAmr(new BigDecimal(userRecord.getBmr() * 1.5).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                                break;
                            case 4:
                                if (MyApp.mUser.getSex() == 1)
                                    userRecord.setAmr(new BigDecimal(userRecord.getBmr() * 1.7).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                                else
                                    userRecord.setAmr(new BigDecimal(userRecord.getBmr() * 1.85).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                                break;
                            case 5:
                                if (MyApp.mUser.getSex() == 1)
                                    userRecord.setAmr(new BigDecimal(userRecord.getBmr() * 2).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                                else
                                    userRecord.setAmr(new BigDecimal(userRecord.getBmr() * 2.1).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                                break;
                            default:
                                userRecord.setAmr(new BigDecimal(userRecord.getBmr() * 1.15).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                                break;
                        }
                        //保存记录
                        if(userRecord.getWeight().getKgWeight() != MyApp.temp_weight){

                            MyApp.temp_weight = userRecord.getWeight().getKgWeight();
                            // The user's birth date, height, name and sex are copied into the
                            // record, so the stored row keeps the profile as it was at the time of
                            // weighing.
                            userRecord.setBirthDate(MyApp.mUser.getBirthDate());
                            userRecord.setCountHeight(MyApp.mUser.getCountHeight());
                            userRecord.setName(MyApp.mUser.getName());
                            userRecord.setSex(MyApp.mUser.getSex());

                            //插入数据库
                            userRecordDAO.insert(activity, userRecord);

                            //更新UserRecord体重值到用户信息表
                            UserInfo userInfo= MyApp.mUser;
                            // The userInfo variable is the same object as MyApp.mUser, so the new
                            // weight is visible app-wide at once, before the DAO update saves it.
                            userInfo.setCurrentWeight(userRecord.getWeight().getKgWeight());
                            userInfoDAO.update(activity, userInfo);

                            //广播记录已保存
                            BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_SAVE_RECORD");

                            // Dropping the record closes the session: later packets still move the
                            // gauge but no longer write to a record until the next
                            // ACTION_SEED_USERINFO arrives.
                            userRecord = null;
                        }
                    }

                }
            }
        }
    }

    /**
     * The icon is looked up through the child tagged "PointImage", so each layout passed in needs
     * an ImageView with that tag. Setting resource 0 clears the image.
     */
    private void setPointImage(ViewGroup expandLayout,int pointNum){
        switch (pointNum){
            case 0:
               ((ImageView)expandLayout.findViewWithTag("PointImage")).setImageResource(0);
                break;
            case 1:
                ((ImageView)expandLayout.findViewWithTag("PointImage")).setImageResource(R.mipmap.icon_heigh);
                break;
            case -1:
                ((ImageView)expandLayout.findViewWithTag("PointImage")).setImageResource(R.mipmap.icon_low);
                break;
        }
    }

    /**
     * A new filter is built on each call, and the receiver below handles every action except
     * ACTION_DATA_NOTI, which it ignores on purpose.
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

        return intentFilter;
    }

    /**
     * onReceive runs on the main thread, so the view updates it makes through displayData() and
     * reportView() happen directly in the callback.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.supra_elektronik.BodyMonitor.ACTION_DATA_NOTI".equals(action)) {
                // 不处理
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE".equals(action)) {
                //解析秤Noti数据
                String age = intent.getStringExtra("com.supra_elektronik.BodyMonitor.EXTRA_DATA");
                displayData(age);
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_SEED_USERINFO".equals(action)) {

                // A fresh record is started for the current user and device type, stamped with the
                // time it was created. Both MyApp.mUser and MyApp.mDevice have to be non-null when
                // this broadcast arrives.
                userRecord = new UserRecord();

                userRecord.setUserId(MyApp.mUser.getId());
                userRecord.setDataType(MyApp.mDevice.getDeviceType());
                userRecord.setSignDate(Calendar.getInstance().getTime());


            } else if ("com.supra_elektronik.BodyMonitor.ACTION_DEVICE_NOTI".equals(action)) {
                popDeviceSelect.notiChange();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)) {
                // A unit change reloads the stored record through reportView(), so the gauge shows
                // the stored weight in the new unit and not the last live reading.
                progressBar.setUnitType(MyApp.selectWeightUnit);
                reportView();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)) {
                progressBar.invalidate();
                // 2 = 已连接
                if (MyApp.mBluetoothLeService.mConnectionState != 2)
                    reportView();
            }else if ("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE".equals(action)) {
                progressBar.invalidate();
            }

        }
    };

}
