/*
 * Shows a body-composition report for the current user's measurement record: health grade,
 * personal details, weight, heart rate, fat, bone, water, muscle, BMI and BMR, plus range markers
 * and a highlighted body-shape figure. onCreateView inflates the layout, init binds views and sets
 * up icons and listeners, and ReportView fills them from a cached UserRecord or, when none is
 * cached, from the record the DAO finds nearest to now. A broadcast receiver, registered only
 * between onResume and onPause, re-renders on unit changes and drops the cached record on user
 * selection or user-data changes so the next render queries again.
 */
package com.drarebex.health.fragment.HeartFatWeightFragment.Inland;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_RecordDAO;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.relative.ExpandableLayout;
import com.drarebex.health.relative.RangeView;
import com.drarebex.health.service.BroadCast;
import com.util.Bitmap.BitmapUtil;
import com.util.dip2px.DensityUtil;

import java.math.BigDecimal;
import java.util.Calendar;

public class HeartFatWeightReportFragment extends Fragment {
    /**
     * Data access object for stored measurement records, used by ReportView only when no record is
     * cached.
     */
    private User_RecordDAO userRecordDAO = DAOFactory.getUserRecordDAOInstance();

    private TextView healthGrade;
    private TextView tvHealthRemark;
    private ImageView ivHealthGrade;
    private RangeView fatRange;
    private RangeView moistureRange;
    private RangeView bmiRange;
    private TextView signDate;
    private TextView userName;
    private TextView userSex;
    private TextView userHeight;
    private TextView userAge;
    private TextView weightNum;
    private TextView heartNum;
    private TextView fatNum;
    private TextView boneNum;
    private TextView moistureNum;
    private TextView muscleNum;
    private TextView lbmNum;
    private TextView bmiNum;
    private TextView bmrNum;
    private TextView proteinNum;
    private TextView visceralNum;
    private TextView bodyAge;
    private LinearLayout reportLayout;
    private TextView nonReport;
    private ExpandableLayout bmiExpLayout;
    private ExpandableLayout fatExpLayout;
    private LinearLayout weightExpLayout;
    private ExpandableLayout moistureExpLayout;
    private LinearLayout bmrExpLayout;


    private View tabReportLayout;
    /**
     * Drawables the nine body figures had when the layout was inflated, indexed 0 to 8 for tags
     * img_body_1 to img_body_9; setBodyImg restores them before highlighting one.
     */
    private Drawable[] bodyImgDefaults;

    /**
     * Record currently shown; null means ReportView must query the nearest record for the current
     * user and device type.
     */
    private UserRecord userRecord;
    private Activity activity;

    /**
     * Lets a caller choose which record to show; it is used on the next ReportView call, so
     * setting it before the view is created shows that record first.
     */
    public void setUserRecord(UserRecord userRecord) {
        this.userRecord = userRecord;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before init, and init must run before ReportView, because
        // both read views through tabReportLayout.
        tabReportLayout = inflater.inflate(R.layout.fragment_heart_fat_weight_tab_report_inland, container, false);
        activity=getActivity();
        init();
        ReportView();
        return tabReportLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only broadcasts from senders holding BroadCast.RECEIVER_PERMISSION are delivered; this
        // registration is paired with the unregister in onPause, and unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), BroadCast.RECEIVER_PERMISSION, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * Reacts to the three actions in makeGattUpdateIntentFilter; the strings here must match the
     * filter exactly or the branch never runs.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)) {
                // A unit change keeps the same record and only re-renders, so the weight text is
                // reformatted through MyApp.getUnitData.
                ReportView();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)) {
                // Clearing the cache makes ReportView query the nearest record for the newly
                // selected user instead of showing the previous user's data.
                userRecord = null;
                ReportView();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE".equals(action)) {
                userRecord = null;
                ReportView();
            }
        }
    };

    private void init() {


        // Shared by the three expandable sections; it finds the child tagged ExpandImage and plays
        // the push-in animation on expand and push-out on collapse, so each section layout needs a
        // view with that tag.
        ExpandableLayout.OnExpandListener listener = new ExpandableLayout.OnExpandListener() {
            @Override
            public void OnExpandListener(ViewGroup parent, boolean isExpand) {
                if(isExpand) {
                    parent.findViewWithTag("ExpandImage").startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.point_push_in));
                }else{
                    parent.findViewWithTag("ExpandImage").startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(),R.anim.point_push_out));
                }
            }
        };



        fatRange = (RangeView) tabReportLayout.findViewById(R.id.fatRange);
        moistureRange = (RangeView) tabReportLayout.findViewById(R.id.moistureRange);
        bmiRange = (RangeView) tabReportLayout.findViewById(R.id.bmiRange);

        healthGrade = (TextView) tabReportLayout.findViewById(R.id.healthGrade);
        tvHealthRemark=(TextView)tabReportLayout.findViewById(R.id.tvHealthRemark);

        signDate = (TextView) tabReportLayout.findViewById(R.id.signDate);
        userName = (TextView) tabReportLayout.findViewById(R.id.userName);
        userSex = (TextView) tabReportLayout.findViewById(R.id.userSex);
        userHeight = (TextView) tabReportLayout.findViewById(R.id.userHeight);
        userAge = (TextView) tabReportLayout.findViewById(R.id.userAge);

        weightNum = (TextView) tabReportLayout.findViewById(R.id.weightNum);
        heartNum = (TextView) tabReportLayout.findViewById(R.id.heartNum);
        fatNum = (TextView) tabReportLayout.findViewById(R.id.fatNum);
        boneNum = (TextView) tabReportLayout.findViewById(R.id.boneNum);
        moistureNum = (TextView) tabReportLayout.findViewById(R.id.moistureNum);
        muscleNum = (TextView) tabReportLayout.findViewById(R.id.muscleNum);
        bmiNum = (TextView) tabReportLayout.findViewById(R.id.bmiNum);
        bmrNum = (TextView) tabReportLayout.findViewById(R.id.bmrNum);

        fatExpLayout = (ExpandableLayout) tabReportLayout.findViewById(R.id.fatExpandLayout);
        weightExpLayout=(LinearLayout)tabReportLayout.findViewById(R.id.weightExpandLayout);
        moistureExpLayout=(ExpandableLayout)tabReportLayout.findViewById(R.id.moistureExpandLayout) ;
        bmiExpLayout=(ExpandableLayout)tabReportLayout.findViewById(R.id.bmiExpandLayout) ;
        bmrExpLayout=(LinearLayout)tabReportLayout.findViewById(R.id.bmrExpandLayout) ;
        ivHealthGrade=(ImageView)tabReportLayout.findViewById(R.id.ivHealthGrade);


        // Only these three sections expand; the weight and BMR sections are plain LinearLayouts
        // and get no listener.
        fatExpLayout.setOnExpandListener(listener);
        moistureExpLayout.setOnExpandListener(listener);
        bmiExpLayout.setOnExpandListener(listener);


        // Icon size is 22dp converted to pixels for this screen's density.
        int wh = DensityUtil.dip2px(activity, 22);

        Drawable dr=getResources().getDrawable(R.mipmap.icon_weight);
        // setCompoundDrawables draws a drawable using its own bounds, so each icon is given a 0,0
        // to wh,wh box first; without bounds the icon would not be drawn.
        Drawable dr1=BitmapUtil.SetBound(dr, 0, 0, wh, wh);
        ((TextView) tabReportLayout.findViewById(R.id.weightTitle)).setCompoundDrawables(dr1, null, null, null);

        dr=getResources().getDrawable(R.mipmap.icon_hearttate);
        dr1=BitmapUtil.SetBound(dr, 0, 0, wh, wh);
        ((TextView) tabReportLayout.findViewById(R.id.heartTitle)).setCompoundDrawables(dr1, null, null, null);

        dr=getResources().getDrawable(R.mipmap.icon_fat);
        dr1=BitmapUtil.SetBound(dr, 0, 0, wh, wh);
        ((TextView) tabReportLayout.findViewById(R.id.fatTitle)).setCompoundDrawables(dr1, null, null, null);

        dr=getResources().getDrawable(R.mipmap.icon_bone);
        dr1=BitmapUtil.SetBound(dr, 0, 0, wh, wh);
        ((TextView) tabReportLayout.findViewById(R.id.boneTitle)).setCompoundDrawables(dr1, null, null, null);

        dr=getResources().getDrawable(R.mipmap.icon_moisture);
        dr1=BitmapUtil.SetBound(dr, 0, 0, wh, wh);
        ((TextView) tabReportLayout.findViewById(R.id.moistureTitle)).setCompoundDrawables(dr1, null, null, null);

        dr=getResources().getDrawable(R.mipmap.icon_muscle);
        dr1=BitmapUtil.SetBound(dr, 0, 0, wh, wh);
        ((TextView) tabReportLayout.findViewById(R.id.muscleTitle)).setCompoundDrawables(dr1, null, null, null);

        dr=getResources().getDrawable(R.mipmap.icon_bmi);
        dr1=BitmapUtil.SetBound(dr, 0, 0, wh, wh);
        ((TextView) tabReportLayout.findViewById(R.id.bmiTitle)).setCompoundDrawables(dr1, null, null, null);

        dr=getResources().getDrawable(R.mipmap.icon_bmr);
        dr1=BitmapUtil.SetBound(dr, 0, 0, wh, wh);
        ((TextView) tabReportLayout.findViewById(R.id.bmrTitle)).setCompoundDrawables(dr1, null, null, null);


        // Saves the layout's default figure drawables once, so later highlights can be undone
        // without knowing the default resources.
        bodyImgDefaults = new Drawable[9];
        for (int i = 0; i < 9; i++) {
            bodyImgDefaults[i] = ((ImageView) tabReportLayout.findViewWithTag("img_body_" + (i + 1))).getDrawable();
        }

        reportLayout = (LinearLayout) tabReportLayout.findViewById(R.id.reportLayout);
        nonReport = (TextView) tabReportLayout.findViewById(R.id.nonReport);

        fatRange.SetInfo(1, 0);
        moistureRange.SetInfo(2, 0);
        bmiRange.SetInfo(7, 0);
    }

    //设置报表签到基本信息
    private void ReportView() {
        Calendar rataCa = Calendar.getInstance();
        // Uses the cached record if there is one; otherwise looks up the current user's record for
        // the current device type nearest the present time.
        if (userRecord == null) {
            userRecord = userRecordDAO.queryNearByUserDate(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(), rataCa.getTime());
        }

        // With no record the placeholder text replaces the whole report.
        if (userRecord == null) {
            nonReport.setVisibility(View.VISIBLE);
            reportLayout.setVisibility(View.GONE);
        } else {
            nonReport.setVisibility(View.GONE);
            reportLayout.setVisibility(View.VISIBLE);

            UserInfo user = MyApp.mUser;
            // A grade of 0 shows "- -", but the image and remark below are still chosen, and since
            // 0 is not above 75 it gets the poor status.
            healthGrade.setText(userRecord.getHealthGrade() == 0 ? "- -" : String.valueOf(userRecord.getHealthGrade()));
            if(userRecord.getHealthGrade()>75) {
                ivHealthGrade.setImageDrawable(getResources().getDrawable(R.mipmap.img_health_status_tr));
                tvHealthRemark.setText(getResources().getText(R.string.health_great));
            }else{
                ivHealthGrade.setImageDrawable(getResources().getDrawable(R.mipmap.img_health_status_fa));
                tvHealthRemark.setText(getResources().getText(R.string.health_poor));
            }
            signDate.setText(MyApp.defaultDF.format(userRecord.getSignDate()));
            userName.setText(user.getName());
            // Sex value 1 is shown as female; any other value as male.
            userSex.setText(user.getSex() == 1 ? getResources().getString(R.string.female) : getResources().getString(R.string.male));
            // Height is always shown in centimetres, unlike weight, which follows the unit
            // setting.
            userHeight.setText(user.getCountHeight().getCmHeight() + "cm");
            userAge.setText(String.valueOf(user.getAge()));

            float fatPercent = userRecord.getFatPercent();
            float boneWeight = userRecord.getBoneWeight();
            float weightKG = userRecord.getWeight().getKgWeight();
            float moisture = userRecord.getMoistureWeight();
            float weightPercent = userRecord.getWeight().getKgWeight();
            float fat = userRecord.getFatPercent();
            float bone = userRecord.getBoneWeight();
            float water = userRecord.getMoistureWeight();

            weightNum.setText(MyApp.getUnitData(userRecord.getWeight(),false));
            heartNum.setText(userRecord.getHeartRate() == 0 ? "- -" : userRecord.getHeartRate() + "bpm");
            // Percentages are stored in tenths, so 215 is shown as 21.5%; a stored 0 means no
            // reading and is shown as "- -".
            fatNum.setText(userRecord.getFatPercent() == 0.0f? "- -" : userRecord.getFatPercent() / 10.0f + "%");//体脂肪率
            boneNum.setText(userRecord.getBonePercent() == 0.0f? "- -" : userRecord.getBonePercent() / 10.0f + "%");//骨骼百分比
            moistureNum.setText(userRecord.getMoisturePercent() == 0.0f? "- -" : userRecord.getMoisturePercent() / 10.0f + "%");//水分百分比
            muscleNum.setText(userRecord.getMusclePercent() == 0.0f? "- -" : userRecord.getMusclePercent() / 10.0f + "%");//肌肉含量百分比
            bmiNum.setText(userRecord.getBmi() == 0.0f? "- -" : String.valueOf(userRecord.getBmi()));
            bmrNum.setText(userRecord.getBmr() == 0 ? "- -" : userRecord.getBmr() + "kcal");

            // The tenths value is converted to a percentage and rounded half up to one decimal,
            // e.g. 213.46 becomes 21.346 and then 21.3, before being placed on the range view; the
            // int it returns picks the marker icon.
            setPointImage(fatExpLayout,fatRange.setPointNum(new BigDecimal(userRecord.getFatPercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
            setPointImage(moistureExpLayout,moistureRange.setPointNum(new BigDecimal(userRecord.getMoisturePercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
            // BMI is stored as a plain value, so it goes to the range view without scaling.
            setPointImage(bmiExpLayout,bmiRange.setPointNum(userRecord.getBmi()));


            // Fat is passed as a percentage, the stored tenths divided by 10, to match the
            // percentage bounds in setBodyImg.
            setBodyImg(userRecord.getBmi(),userRecord.getFatPercent()/10);
        }

    }

    /**
     * Maps the range view's result to the marker icon in the section's child tagged PointImage: -1
     * shows the low icon, 0 clears it, 1 shows the high icon; any other value leaves the current
     * icon unchanged.
     */
    private void setPointImage(ViewGroup viewGroup,int res){


        switch (res){
            case -1:
                ((ImageView)viewGroup.findViewWithTag("PointImage")).setImageResource(R.mipmap.icon_low);
                break;
            case 0:
                ((ImageView)viewGroup.findViewWithTag("PointImage")).setImageResource(0);
                break;
            case 1:
                ((ImageView)viewGroup.findViewWithTag("PointImage")).setImageResource(R.mipmap.icon_heigh);
                break;

        }
    }

    private void setBodyImg(float bmi,float fat){

        // The BMI upper bound depends on locale: 24 when the language is Chinese, 25 otherwise;
        // the lower bound is 18.5 in both.
        boolean isZh = getResources().getConfiguration().locale.getLanguage().equals("zh");
         float bmiLow=18.5f;
         float bmiHigh=isZh?24f:25f;

         float fatLow;
         float fatHigh;

        // Fat bounds depend on sex (1 as above) and on whether age is at most 30; for example a
        // 28-year-old with sex 1 gets 20.6 to 25.
        if(MyApp.mUser.getSex()==1){
            if (MyApp.mUser.getAge()<=30) {
                fatHigh=25f;
                fatLow=20.6f;
            }else{
                fatHigh=30f;
                fatLow=25.1f;
            }
        }else{
            if (MyApp.mUser.getAge()<=30) {
                fatHigh=20f;
                fatLow=15.6f;
            }else{
                fatHigh=24f;
                fatLow=19.6f;
            }
        }

        // Resets all nine figures to their saved defaults so only the figure chosen below is
        // highlighted.
        for (int i = 0; i < 9; i++) {
            ((ImageView) tabReportLayout.findViewWithTag("img_body_" + (i + 1))).setImageDrawable(bodyImgDefaults[i]);
        }

        // The nine figures form a 3 by 3 grid: BMI picks the row (below 18.5, between the bounds,
        // at or above the upper bound) and fat picks the column (below fatLow, from fatLow up to
        // fatHigh, at or above fatHigh), giving figure row times 3 plus column plus 1. For
        // example, BMI 22 with fat 23 and bounds 20.6 to 25 gives row 1 and column 1, so
        // img_body_5 is highlighted.
        if(bmi<bmiLow){
            if(fat<fatLow)
                ((ImageView)tabReportLayout.findViewWithTag("img_body_1")).setImageResource(R.mipmap.img_body_1_tr);
            else if(fat>=fatLow&&fat<fatHigh)
                ((ImageView)tabReportLayout.findViewWithTag("img_body_2")).setImageResource(R.mipmap.img_body_2_tr);
            else
                ((ImageView)tabReportLayout.findViewWithTag("img_body_3")).setImageResource(R.mipmap.img_body_3_tr);

        }else if(bmi>=bmiLow&&bmi<bmiHigh){
            // A BMI exactly at 18.5 lands in this middle row, and a fat value exactly at fatHigh
            // falls through to the third column.
            if(fat<fatLow)
                ((ImageView)tabReportLayout.findViewWithTag("img_body_4")).setImageResource(R.mipmap.img_body_4_tr);
            else if(fat>=fatLow&&fat<fatHigh)
                ((ImageView)tabReportLayout.findViewWithTag("img_body_5")).setImageResource(R.mipmap.img_body_5_tr);
            else
                ((ImageView)tabReportLayout.findViewWithTag("img_body_6")).setImageResource(R.mipmap.img_body_6_tr);

        }else{
            // Covers BMI at or above the upper bound, so with a 24 bound a BMI of 24.0 is already
            // in this row.
            if(fat<fatLow)
                ((ImageView)tabReportLayout.findViewWithTag("img_body_7")).setImageResource(R.mipmap.img_body_7_tr);
            else if(fat>=fatLow&&fat<fatHigh)
                ((ImageView)tabReportLayout.findViewWithTag("img_body_8")).setImageResource(R.mipmap.img_body_8_tr);
            else
                ((ImageView)tabReportLayout.findViewWithTag("img_body_9")).setImageResource(R.mipmap.img_body_9_tr);

        }

    }

    /**
     * Builds the filter for the three actions handled in onReceive; it is static because it uses
     * no fragment state, and a new filter is made on each onResume.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");
        return intentFilter;
    }
}
