/*
 * Shows one body composition report: a stored measurement record plus the current user's profile,
 * as text values, per-metric range markers, a fat/bone/water breakdown and a three-by-three grid
 * of body shape images. onCreateView binds every view in init(), then ReportView() fills them from
 * userRecord, which is either passed in through setUserRecord or looked up through the DAO. While
 * the fragment is resumed, a broadcast receiver listens for user selection, unit change and user
 * data change. It redraws the report for each of these, and for user changes it first drops the
 * cached record so a fresh one is looked up.
 */
package com.drarebex.health.fragment.BodyCompositionFragment.Foreign;

import android.app.Activity;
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

import com.drarebex.health.AboutBodyElementActivity;
import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_RecordDAO;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.fragment.BaseFragment;
import com.drarebex.health.relative.ExpandableLayout;
import com.drarebex.health.relative.PercentageView;
import com.drarebex.health.relative.RangeView;
import com.drarebex.health.service.BroadCast;
import com.util.Bitmap.BitmapUtil;
import com.util.dip2px.DensityUtil;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * 国外版报告页
 */
public class BodyCompositionTabReportFragment extends BaseFragment{
    /**
     * Source of records when no record has been passed in; ReportView asks it for the one matching
     * the current user, device type and current time.
     */
    private User_RecordDAO userRecordDAO = DAOFactory.getUserRecordDAOInstance();
    private Activity activity;
    private View tabReportLayout;

    private PercentageView bodyPercentageView;
    private TextView signDate, userName, userSex, userHeight, userAge, bodyAge;
    private TextView weightNum, fatNum, lbmNum, boneNum, proteinNum, moistureNum, muscleNum, visceralNum, bmiNum, bmrNum, amrNum;
    private TextView healthGrade, tvHealthRemark, nonReport;
    private ImageView ivHealthGrade;
    private RangeView fatRange,lbmRange,boneRange,proteinRange,moistureRange,muscleRange,bmiRange;
    private ExpandableLayout fatExpLayout,lbmExpLayout,boneExpLayout,proteinExpLayout,moistureExpLayout,muscleExpLayout,bmiExpLayout;
    private LinearLayout weightExpLayout,uviExpLayout,bmrExpLayout,reportLayout;
    /**
     * Drawables the nine body shape images have in the inflated layout, captured in init before
     * any highlight is applied, so setBodyImg can restore them.
     */
    private Drawable[] bodyImgDefaults;
    /**
     * Record being shown; null means ReportView looks one up, and the receiver sets it back to
     * null to force a fresh lookup.
     */
    private UserRecord userRecord;

    /**
     * A record set here is shown by the next ReportView call in place of a DAO lookup, so it must
     * be set before the view is created to appear on first display.
     */
    public void setUserRecord(UserRecord record) {
        userRecord = record;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound by init() before ReportView() touches them, so this order cannot be
        // swapped.
        tabReportLayout = inflater.inflate(R.layout.layout_bodycomposition_tab_report_foreign, container, false);
        activity = getActivity();
        init();
        ReportView();
        return tabReportLayout;
    }

    private void init() {
        // One listener shared by the seven expandable sections; it animates the child tagged
        // "ExpandImage" in or out, so each such section must contain a view with that tag or
        // findViewWithTag returns null.
        ExpandableLayout.OnExpandListener expandListener = new ExpandableLayout.OnExpandListener() {
            @Override
            public void OnExpandListener(ViewGroup fatExpandLayout, boolean isExpand) {
                if(isExpand) {
                    fatExpandLayout.findViewWithTag("ExpandImage").startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.point_push_in));
                } else {
                    fatExpandLayout.findViewWithTag("ExpandImage").startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.point_push_out));
                }
            }
        };
        ImageView imageExplain =(ImageView)tabReportLayout.findViewById(R.id.imageView4);
        // Tapping this image opens AboutBodyElementActivity, using the host activity as the
        // context.
        imageExplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity,AboutBodyElementActivity.class);
                startActivity(intent);
            }
        });
        fatRange = (RangeView) tabReportLayout.findViewById(R.id.fatRange);
        lbmRange = (RangeView) tabReportLayout.findViewById(R.id.lbmRange);
        boneRange = (RangeView) tabReportLayout.findViewById(R.id.boneRange);
        proteinRange = (RangeView) tabReportLayout.findViewById(R.id.proteinRange);
        moistureRange = (RangeView) tabReportLayout.findViewById(R.id.moistureRange);
        muscleRange = (RangeView) tabReportLayout.findViewById(R.id.muscleRange);
        bmiRange = (RangeView) tabReportLayout.findViewById(R.id.bmiRange);
        ivHealthGrade = (ImageView)tabReportLayout.findViewById(R.id.ivHealthGrade);
        healthGrade = (TextView) tabReportLayout.findViewById(R.id.healthGrade);
        tvHealthRemark = (TextView) tabReportLayout.findViewById(R.id.tvHealthRemark);
        signDate = (TextView) tabReportLayout.findViewById(R.id.signDate);
        userName = (TextView) tabReportLayout.findViewById(R.id.userName);
        userSex = (TextView) tabReportLayout.findViewById(R.id.userSex);
        userHeight = (TextView) tabReportLayout.findViewById(R.id.userHeight);
        userAge = (TextView) tabReportLayout.findViewById(R.id.userAge);
        bodyAge = (TextView) tabReportLayout.findViewById(R.id.bodyAge);
        weightNum = (TextView) tabReportLayout.findViewById(R.id.weightNum);
        fatNum = (TextView) tabReportLayout.findViewById(R.id.fatNum);
        lbmNum = (TextView) tabReportLayout.findViewById(R.id.lbmNum);
        boneNum = (TextView) tabReportLayout.findViewById(R.id.boneNum);
        proteinNum = (TextView) tabReportLayout.findViewById(R.id.proteinNum);
        moistureNum = (TextView) tabReportLayout.findViewById(R.id.moistureNum);
        muscleNum = (TextView) tabReportLayout.findViewById(R.id.muscleNum);
        visceralNum = (TextView) tabReportLayout.findViewById(R.id.visceralNum);
        bmiNum = (TextView) tabReportLayout.findViewById(R.id.bmiNum);
        bmrNum = (TextView) tabReportLayout.findViewById(R.id.bmrNum);
        amrNum = (TextView) tabReportLayout.findViewById(R.id.amrNum);

        fatExpLayout = (ExpandableLayout) tabReportLayout.findViewById(R.id.fatExpandLayout);
        weightExpLayout = (LinearLayout) tabReportLayout.findViewById(R.id.weightExpandLayout);
        lbmExpLayout = (ExpandableLayout) tabReportLayout.findViewById(R.id.lbmExpandLayout);
        boneExpLayout = (ExpandableLayout) tabReportLayout.findViewById(R.id.boneExpandLayout);
        proteinExpLayout = (ExpandableLayout) tabReportLayout.findViewById(R.id.proteinExpandLayout);
        moistureExpLayout = (ExpandableLayout) tabReportLayout.findViewById(R.id.moistureExpandLayout);
        muscleExpLayout = (ExpandableLayout) tabReportLayout.findViewById(R.id.muscleExpandLayout);
        uviExpLayout = (LinearLayout) tabReportLayout.findViewById(R.id.uviExpandLayout);
        bmiExpLayout = (ExpandableLayout) tabReportLayout.findViewById(R.id.bmiExpandLayout);
        bmrExpLayout = (LinearLayout) tabReportLayout.findViewById(R.id.bmrExpandLayout);

        fatExpLayout.setOnExpandListener(expandListener);
        lbmExpLayout.setOnExpandListener(expandListener);
        boneExpLayout.setOnExpandListener(expandListener);
        proteinExpLayout.setOnExpandListener(expandListener);
        moistureExpLayout.setOnExpandListener(expandListener);
        muscleExpLayout.setOnExpandListener(expandListener);
        bmiExpLayout.setOnExpandListener(expandListener);

        // 22 dp converted to pixels for the title icons; setCompoundDrawables draws a drawable
        // with the bounds it already has, so each icon gets explicit bounds through
        // BitmapUtil.SetBound first.
        int intrinsicWidth = DensityUtil.dip2px(activity, 22);
        int intrinsicHeight = DensityUtil.dip2px(activity, 22);
        ((TextView) tabReportLayout.findViewById(R.id.weightTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_weight), 0, 0, intrinsicWidth, intrinsicHeight), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.fatTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_fat), 0, 0, intrinsicWidth, intrinsicHeight), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.lbmTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_fatfree), 0, 0, intrinsicWidth, intrinsicHeight), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.boneTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_bone), 0, 0, intrinsicWidth, intrinsicHeight), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.proteinTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_protein), 0, 0, intrinsicWidth, intrinsicHeight), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.moistureTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_moisture), 0, 0, intrinsicWidth, intrinsicHeight), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.muscleTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_muscle), 0, 0, intrinsicWidth, intrinsicHeight), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.uviTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_uvi), 0, 0, intrinsicWidth, intrinsicHeight), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.bmiTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_bmi), 0, 0, intrinsicWidth, intrinsicHeight), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.bmrTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_bmr), 0, 0, intrinsicWidth, intrinsicHeight), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.amrTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_amr), 0, 0, intrinsicWidth, intrinsicHeight), null, null, null);

        bodyPercentageView = (PercentageView) tabReportLayout.findViewById(R.id.bodyPercentageView);
        reportLayout = (LinearLayout) tabReportLayout.findViewById(R.id.reportLayout);
        nonReport = (TextView) tabReportLayout.findViewById(R.id.nonReport);
        // The layout must hold nine ImageViews tagged img_body_1 to img_body_9; their starting
        // drawables are copied here before setBodyImg swaps any of them.
        bodyImgDefaults = new Drawable[9];
        for (int i = 0; i < 9; i++) {
            bodyImgDefaults[i] = ((ImageView) tabReportLayout.findViewWithTag("img_body_" + (i + 1))).getDrawable();
        }

        // Each range view gets a fixed first argument and a second of 0; the receiver repeats
        // exactly these seven calls before reloading, so any change here must be made there as
        // well.
        fatRange.SetInfo(1, 0);
        lbmRange.SetInfo(6, 0);
        boneRange.SetInfo(4, 0);
        proteinRange.SetInfo(5, 0);
        moistureRange.SetInfo(2, 0);
        muscleRange.SetInfo(3, 0);
        bmiRange.SetInfo(7, 0);
    }

    private void ReportView() {
        Calendar cal = Calendar.getInstance();
        // Only falls back to the DAO when no record was injected; the lookup uses MyApp's current
        // user and device and the present moment.
        if (userRecord == null) {
            userRecord = userRecordDAO.queryNearByUserDate(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(), cal.getTime());
        }

        // With no record the report body is hidden, the placeholder is shown, and no field is
        // updated, so views keep whatever they showed before.
        if(userRecord == null) {
            nonReport.setVisibility(View.VISIBLE);
            reportLayout.setVisibility(View.GONE);
            return;
        } else {
            nonReport.setVisibility(View.GONE);
            reportLayout.setVisibility(View.VISIBLE);
        }

        UserInfo user = MyApp.mUser;
        healthGrade.setText(String.valueOf(userRecord.getHealthGrade()));
        // A grade above 75 counts as good; exactly 75 gets the poor image and text.
        if(userRecord.getHealthGrade() > 75) {
            ivHealthGrade.setImageDrawable(getResources().getDrawable(R.mipmap.img_health_status_tr));
            tvHealthRemark.setText(getResources().getText(R.string.health_great));
        } else {
            ivHealthGrade.setImageDrawable(getResources().getDrawable(R.mipmap.img_health_status_fa));
            tvHealthRemark.setText(getResources().getText(R.string.health_poor));
        }
        signDate.setText(MyApp.defaultDF.format(userRecord.getSignDate()));
        userName.setText(user.getName());
        // Sex code 1 is shown as female; every other value is shown as male.
        userSex.setText(user.getSex() == 1 ? (getResources().getString(R.string.female)) : (getResources().getString(R.string.male)));
        // Unit 0 shows centimetres. Unit 1 shows feet and inches, with the inch part stored in
        // tenths, so 5 and 75 display as 5' 7.5". Any other value leaves the height text
        // unchanged.
        switch (MyApp.selectDistanceUnit) {
            case 0:
                userHeight.setText(user.getCountHeight().getCmHeight() + " cm");
                break;
            case 1:
                userHeight.setText(user.getCountHeight().getFtHeight() + "' " + (user.getCountHeight().getInHeight()/10.0) + "\"");
                break;
            default:
                break;
        }
        userAge.setText(String.valueOf(user.getAge()));
        bodyAge.setText(String.valueOf(userRecord.getBodyAge()));
        // Fat is stored in tenths of a percent, so dividing by 1000 gives a fraction: 225 becomes
        // 0.225.
        float fat = (userRecord.getFatPercent()/1000f);
        // Bone and water masses are in tenths of a kg, as shown below, so 325 of 70.0 kg is 0.464.
        float bone = ((userRecord.getBoneWeight()/10f/userRecord.getWeight().getKgWeight()));
        float moisture = (userRecord.getMoistureWeight()/10f/userRecord.getWeight().getKgWeight());
        // Whatever share the fat, bone and water fractions do not cover goes into the fourth slice
        // of the breakdown view.
        float remaining = 1 - (fat + bone + moisture);
        bodyPercentageView.SetInfo(fat, bone, moisture, remaining);

        // Masses below are stored in tenths of a kilogram and divided by 10 before
        // MyApp.getUnitData formats them in the selected unit.
        weightNum.setText(MyApp.getUnitData(userRecord.getWeight(), false));
        // Fat percent shown from tenths, so 225 displays as 22.5%.
        fatNum.setText((userRecord.getFatPercent()/10f) + "%");
        lbmNum.setText(MyApp.getUnitData((userRecord.getLbm()/10f), false));
        boneNum.setText(MyApp.getUnitData((userRecord.getBoneWeight()/10f), false));
        proteinNum.setText(MyApp.getUnitData((userRecord.getProteinWeight()/10f), false));
        moistureNum.setText(MyApp.getUnitData((userRecord.getMoistureWeight()/10f),false));
        muscleNum.setText(MyApp.getUnitData((userRecord.getMuscleWeight()/10f),false));
        // Visceral value is also stored in tenths, so 95 displays as 9.5.
        visceralNum.setText(String.valueOf((userRecord.getVisceral()/10f)));
        bmiNum.setText(String.valueOf(userRecord.getBmi()));
        bmrNum.setText(userRecord.getBmr() + "kcal");
        amrNum.setText(userRecord.getAmr() + "kcal");

        // Each range view receives its value rounded half up to one decimal, and the int it
        // returns picks that section's marker in setPointImage. Fat uses its percent directly.
        setPointImage(fatExpLayout, fatRange.setPointNum(new BigDecimal((userRecord.getFatPercent()/10f)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
        // A mass in tenths of a kilogram, divided by kilograms and multiplied by 10, gives its
        // percent of body weight: 550 against 70.0 kg is 78.57, rounded to 78.6.
        setPointImage(lbmExpLayout, lbmRange.setPointNum(new BigDecimal((userRecord.getLbm()/userRecord.getWeight().getKgWeight()) *10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
        setPointImage(boneExpLayout, boneRange.setPointNum(new BigDecimal((userRecord.getBoneWeight()/userRecord.getWeight().getKgWeight()) *10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
        setPointImage(proteinExpLayout, proteinRange.setPointNum(new BigDecimal((userRecord.getProteinWeight()/userRecord.getWeight().getKgWeight()) *10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
        setPointImage(moistureExpLayout, moistureRange.setPointNum(new BigDecimal((userRecord.getMoistureWeight()/userRecord.getWeight().getKgWeight()) *10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
        setPointImage(muscleExpLayout, muscleRange.setPointNum(new BigDecimal((userRecord.getMuscleWeight()/userRecord.getWeight().getKgWeight()) *10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
        // BMI is passed to its range view as stored, without rescaling or rounding.
        setPointImage(bmiExpLayout, bmiRange.setPointNum(userRecord.getBmi()));

        // Fat is passed as a percent, so 225 arrives as 22.5 for comparison with the thresholds in
        // setBodyImg.
        setBodyImg(userRecord.getBmi(), userRecord.getFatPercent()/10f);
    }

    /**
     * The group must contain an ImageView tagged "PointImage". A value of -1 shows the low icon, 1
     * the high icon, and 0 clears the image with resource 0; any other value leaves the current
     * image in place.
     */
    private void setPointImage(ViewGroup group, int pointNum) {
        switch (pointNum) {
            case -1:
                ((ImageView)group.findViewWithTag("PointImage")).setImageResource(R.mipmap.icon_low);
                break;
            case 0:
                ((ImageView)group.findViewWithTag("PointImage")).setImageResource(0);
                break;
            case 1:
                ((ImageView)group.findViewWithTag("PointImage")).setImageResource(R.mipmap.icon_heigh);
                break;
            default:
                break;
        }
    }

    /**
     * Picks one cell of a three-by-three grid. The row comes from BMI: below 18.5, below the upper
     * bound, or at or above it. The column comes from fat percent: below fatA, below fatB, or at
     * or above fatB. The cell is then numbered row times three plus column plus one.
     */
    private void setBodyImg(float bmi, float fat) {
        // 按BMI和体脂率区间高亮对应体型图
        float sizeA, sizeB, fatA, fatB;
        // Only the locale's language code is checked, so any "zh" locale lowers the upper BMI
        // bound to 24; all others use 25.
        String country = getResources().getConfiguration().locale.getLanguage();
        sizeA = 18.5f;
        fatB = 25.0f;
        if(country.equals("zh")) {
            sizeB = 24.0f;
        } else {
            sizeB = 25.0f;
        }
        // Fat bounds depend on sex code 1 and an age cutoff of 30 inclusive. For example, sex code
        // 0 at age 35 uses 19.6 and 24.0, so BMI 26 with fat 22.0 highlights img_body_8.
        if(MyApp.mUser.getSex() == 1) {
            if(MyApp.mUser.getAge() <= 30) {
                fatA = 20.6f;
            } else {
                fatA = 25.1f;
                fatB = 30.0f;
            }
        } else {
            if(MyApp.mUser.getAge() <= 30) {
                fatA = 15.6f;
                fatB = 20.0f;
            } else {
                fatA = 19.6f;
                fatB = 24.0f;
            }
        }

        // Restores every cell to its layout drawable first, so a highlight from an earlier record
        // does not stay lit beside the new one.
        for (int i = 0; i < 9; i++) {
            ((ImageView) tabReportLayout.findViewWithTag("img_body_" + (i + 1))).setImageDrawable(bodyImgDefaults[i]);
        }
        // Values exactly on a bound fall into the higher band, because each lower test is a strict
        // less-than.
        if (bmi < sizeA) {
            if (fat < fatA) {
                ((ImageView) tabReportLayout.findViewWithTag("img_body_1")).setImageResource(R.mipmap.img_body_1_tr);
            } else if (fat >= fatA && fat < fatB) {
                ((ImageView) tabReportLayout.findViewWithTag("img_body_2")).setImageResource(R.mipmap.img_body_2_tr);
            } else {
                ((ImageView) tabReportLayout.findViewWithTag("img_body_3")).setImageResource(R.mipmap.img_body_3_tr);
            }
        } else if (bmi >= sizeA && bmi < sizeB) {
            if (fat < fatA) {
                ((ImageView) tabReportLayout.findViewWithTag("img_body_4")).setImageResource(R.mipmap.img_body_4_tr);
            } else if (fat >= fatA && fat < fatB) {
                ((ImageView) tabReportLayout.findViewWithTag("img_body_5")).setImageResource(R.mipmap.img_body_5_tr);
            } else {
                ((ImageView) tabReportLayout.findViewWithTag("img_body_6")).setImageResource(R.mipmap.img_body_6_tr);
            }
        } else {
            if (fat < fatA) {
                ((ImageView) tabReportLayout.findViewWithTag("img_body_7")).setImageResource(R.mipmap.img_body_7_tr);
            } else if (fat >= fatA && fat < fatB) {
                ((ImageView) tabReportLayout.findViewWithTag("img_body_8")).setImageResource(R.mipmap.img_body_8_tr);
            } else {
                ((ImageView) tabReportLayout.findViewWithTag("img_body_9")).setImageResource(R.mipmap.img_body_9_tr);
            }
        }
    }


    // 动态注册广播接收器
    @Override
    public void onResume() {
        // The receiver is registered here and unregistered in onPause, so it is active only while
        // the fragment is resumed. Only senders holding BroadCast.RECEIVER_PERMISSION can reach
        // it.
        super.onResume();
        activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), BroadCast.RECEIVER_PERMISSION, null);
    }

    // 取消动态注册的广播接收器
    @Override
    public void onPause() {
        super.onPause();
        // Must pair with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * User selection and user data changes discard the cached record and reset the seven range
     * views before reloading. A unit change only redraws, keeping the same record, even one passed
     * in through setUserRecord.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)) {
                userRecord = null;
                fatRange.SetInfo(1, 0);
                lbmRange.SetInfo(6, 0);
                boneRange.SetInfo(4, 0);
                proteinRange.SetInfo(5, 0);
                moistureRange.SetInfo(2, 0);
                muscleRange.SetInfo(3, 0);
                bmiRange.SetInfo(7, 0);
                ReportView();
            } else if("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)) {
                ReportView();
            } else if("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE".equals(action)) {
                userRecord = null;
                fatRange.SetInfo(1, 0);
                lbmRange.SetInfo(6, 0);
                boneRange.SetInfo(4, 0);
                proteinRange.SetInfo(5, 0);
                moistureRange.SetInfo(2, 0);
                muscleRange.SetInfo(3, 0);
                bmiRange.SetInfo(7, 0);
                ReportView();
            }
        }
    };

    /**
     * Lists exactly the three actions the receiver handles; an action added to the receiver must
     * also be added here, or it is never delivered.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
        return intentFilter;
    }
}
