/*
 * Shows one body-composition measurement as a report: a header with health grade, date and person
 * details, a list of measured values, and range markers for fat, moisture, muscle and BMI.
 * onCreateView inflates the layout, init binds the views, wires the expand animations, sizes the
 * title icons and resets the range views, and then ReportView fills everything from userRecord.
 * The record is either handed in through setUserRecord before the view is built or, when null,
 * loaded from the DAO as the record nearest to now for the current user and device type. While the
 * fragment is resumed, a broadcast receiver re-renders on a unit change and re-queries after a
 * user switch or a user data change.
 */
package com.drarebex.health.fragment.FatWeightFragment.Foreign;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.drarebex.health.fragment.BaseFragment;
import com.drarebex.health.relative.ExpandableLayout;
import com.drarebex.health.relative.RangeView;
import com.drarebex.health.service.BroadCast;
import com.util.Bitmap.BitmapUtil;
import com.util.dip2px.DensityUtil;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Report tab for one stored measurement; all view fields are bound in init and stay valid only
 * while the inflated layout exists.
 */
public class FatWeightReportFragment extends BaseFragment {
    private View tabReportLayout;
    private RangeView fatRange, moistureRange, muscleRange, bmiRange;
    private TextView healthGrade, tvHealthRemark, signDate, userName, userSex, userHeight, userAge, weightNum, fatNum, lbmNum, boneNum, proteinNum, moistureNum,
            muscleNum, visceralNum, bmiNum, bmrNum, amrNum, bodyAge;
    private ExpandableLayout fatExpLayout, moistureExpLayout, muscleExpLayout, bmiExpLayout;
    private LinearLayout weightExpLayout, bmrExpLayout;
    private ImageView ivHealthGrade;
    private LinearLayout reportLayout;
    private TextView nonReport;
    private Activity activity;
    /**
     * Record being displayed; null means ReportView will look up the nearest record itself, and
     * the receiver resets it to null to force that lookup.
     */
    private UserRecord userRecord;
    private User_RecordDAO userRecordDAO = DAOFactory.getUserRecordDAOInstance();

    /**
     * Must be called before onCreateView to take effect on first display, since ReportView only
     * queries the DAO when this is still null.
     */
    public void setUserRecord(UserRecord userRecord) {
        this.userRecord = userRecord;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabReportLayout = inflater.inflate(R.layout.fragment_fat_weight_tab_report_foreign, container, false);
        activity = getActivity();
        init();
        ReportView();
        return tabReportLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), BroadCast.RECEIVER_PERMISSION, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * Binds every view once per inflated layout, attaches one shared expand listener to the four
     * expandable sections, and sizes the title icons.
     */
    private void init() {
        // The listener animates the view tagged "ExpandImage" inside whichever section toggled, so
        // each expandable section layout needs a child with that tag.
        ExpandableLayout.OnExpandListener onExpandListener = new ExpandableLayout.OnExpandListener() {
            @Override
            public void OnExpandListener(ViewGroup layout, boolean isExpand) {
                if (isExpand) {
                    layout.findViewWithTag("ExpandImage").startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.point_push_in));
                } else {
                    layout.findViewWithTag("ExpandImage").startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.point_push_out));
                }
            }
        };
        fatRange = (RangeView) tabReportLayout.findViewById(R.id.fatRange);
        moistureRange = (RangeView) tabReportLayout.findViewById(R.id.moistureRange);
        bmiRange = (RangeView) tabReportLayout.findViewById(R.id.bmiRange);
        muscleRange = (RangeView) tabReportLayout.findViewById(R.id.muscleRange);

        healthGrade = (TextView) tabReportLayout.findViewById(R.id.healthGrade);
        tvHealthRemark = (TextView) tabReportLayout.findViewById(R.id.tvHealthRemark);
        signDate = (TextView) tabReportLayout.findViewById(R.id.signDate);
        userName = (TextView) tabReportLayout.findViewById(R.id.userName);
        userSex = (TextView) tabReportLayout.findViewById(R.id.userSex);
        userHeight = (TextView) tabReportLayout.findViewById(R.id.userHeight);
        userAge = (TextView) tabReportLayout.findViewById(R.id.userAge);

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
        moistureExpLayout = (ExpandableLayout) tabReportLayout.findViewById(R.id.moistureExpandLayout);
        muscleExpLayout = (ExpandableLayout) tabReportLayout.findViewById(R.id.muscleExpandLayout);
        bmiExpLayout = (ExpandableLayout) tabReportLayout.findViewById(R.id.bmiExpandLayout);
        bmrExpLayout = (LinearLayout) tabReportLayout.findViewById(R.id.bmrExpandLayout);
        ivHealthGrade = (ImageView) tabReportLayout.findViewById(R.id.ivHealthGrade);

        // Only the four ExpandableLayout sections get the listener; the weight and BMR sections
        // are plain LinearLayouts and do not expand.
        fatExpLayout.setOnExpandListener(onExpandListener);
        moistureExpLayout.setOnExpandListener(onExpandListener);
        muscleExpLayout.setOnExpandListener(onExpandListener);
        bmiExpLayout.setOnExpandListener(onExpandListener);

        // Both sides are 22dp converted to pixels; setCompoundDrawables draws nothing sensible
        // unless the drawable bounds are already set, which is why each icon goes through SetBound
        // first.
        int wHpx = DensityUtil.dip2px(activity, 22);
        int hWpx = DensityUtil.dip2px(activity, 22);

        ((TextView) tabReportLayout.findViewById(R.id.weightTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_weight), 0, 0, wHpx, hWpx), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.fatTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_fat), 0, 0, wHpx, hWpx), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.lbmTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_fatfree), 0, 0, wHpx, hWpx), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.boneTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_bone), 0, 0, wHpx, hWpx), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.proteinTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_protein), 0, 0, wHpx, hWpx), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.moistureTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_moisture), 0, 0, wHpx, hWpx), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.muscleTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_muscle), 0, 0, wHpx, hWpx), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.uviTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_uvi), 0, 0, wHpx, hWpx), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.bmiTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_bmi), 0, 0, wHpx, hWpx), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.bmrTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_bmr), 0, 0, wHpx, hWpx), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.amrTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_amr), 0, 0, wHpx, hWpx), null, null, null);

        reportLayout = (LinearLayout) tabReportLayout.findViewById(R.id.reportLayout);
        nonReport = (TextView) tabReportLayout.findViewById(R.id.nonReport);

        // Resets each range view to its initial configuration; the same four calls are repeated in
        // the receiver before re-rendering for a new user.
        fatRange.SetInfo(1, 0);
        moistureRange.SetInfo(2, 0);
        muscleRange.SetInfo(3, 0);
        bmiRange.SetInfo(7, 0);
    }

    /**
     * Fills the report from userRecord, loading one from the DAO when none is set, and toggles
     * between the report layout and the empty-state text.
     */
    private void ReportView() {
        Calendar c = Calendar.getInstance();;
        if (userRecord == null) {
            // The lookup uses the current time, the logged-in user's id and the current device
            // type, so the result changes as those global values change.
            userRecord = userRecordDAO.queryNearByUserDate(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(), c.getTime());
        }
        // Still null after the lookup means there is no stored measurement, so only the
        // empty-state text is shown.
        if (userRecord == null) {
            nonReport.setVisibility(View.VISIBLE);
            reportLayout.setVisibility(View.GONE);
        } else {
            nonReport.setVisibility(View.GONE);
            reportLayout.setVisibility(View.VISIBLE);
            UserInfo userInfo = MyApp.mUser;
            healthGrade.setText(String.valueOf(userRecord.getHealthGrade()));
            // The threshold is strict: a grade of 76 shows the good image and text, while exactly
            // 75 shows the poor ones.
            if (userRecord.getHealthGrade() > 75) {
                ivHealthGrade.setImageDrawable(getResources().getDrawable(R.mipmap.img_health_status_tr));
                tvHealthRemark.setText(getResources().getText(R.string.health_great));
            } else {
                ivHealthGrade.setImageDrawable(getResources().getDrawable(R.mipmap.img_health_status_fa));
                tvHealthRemark.setText(getResources().getText(R.string.health_poor));
            }
            signDate.setText(MyApp.defaultDF.format(userRecord.getSignDate()));

            if(userRecord==null){
                userName.setText(userInfo.getName());
                userSex.setText(userInfo.getSex() == 1 ? getResources().getString(R.string.female) : getResources().getString(R.string.male));
                switch (MyApp.selectDistanceUnit) {
                    case 0:
                        userHeight.setText(userInfo.getCountHeight().getCmHeight() + " cm");
                        break;
                    case 1:
                        userHeight.setText(userInfo.getCountHeight().getFtHeight() + "' " + userInfo.getCountHeight().getInHeight() / 10.0 + "\"");
                        break;
                }
                userAge.setText(String.valueOf(userInfo.getAge()));
            }else {
                // Name, sex and height come from the record itself; sex value 1 maps to the female
                // string and any other value to male.
                userName.setText(userRecord.getName());
                userSex.setText(userRecord.getSex() == 1 ? getResources().getString(R.string.female) : getResources().getString(R.string.male));
                // Height text depends on the global unit: 0 gives centimetres, 1 gives feet plus
                // inches stored in tenths, so 5 and 55 render as 5' 5.5"; any other unit leaves
                // the previous text.
                switch (MyApp.selectDistanceUnit) {
                    case 0:
                        userHeight.setText(userRecord.getCountHeight().getCmHeight() + " cm");
                        break;
                    case 1:
                        userHeight.setText(userRecord.getCountHeight().getFtHeight() + "' " + userRecord.getCountHeight().getInHeight() / 10.0 + "\"");
                        break;
                }
                // Without a birth date on the record the age falls back to the current user's age.
                if(userRecord.getBirthDate() == null){
                    userAge.setText(String.valueOf(userInfo.getAge()));
                }else {
                    userAge.setText(String.valueOf(userRecord.getAge()));
                }
            }


            userRecord.getFatPercent();
            userRecord.getBoneWeight();
            userRecord.getWeight().getKgWeight();
            userRecord.getMoistureWeight();
            userRecord.getWeight().getKgWeight();
            userRecord.getFatPercent();
            userRecord.getBoneWeight();
            userRecord.getMoistureWeight();

            // Percentages, visceral value and lean mass are stored in tenths and divided by 10, so
            // a fat value of 235 shows as 23.5%; a stored zero is treated as not measured and
            // shows "- -".
            weightNum.setText(MyApp.getUnitData(userRecord.getWeight(),false));
            fatNum.setText(userRecord.getFatPercent() == 0 ? "- -" : userRecord.getFatPercent() / 10f + "%");
            lbmNum.setText(userRecord.getLbm() == 0 ? "- -" : MyApp.getUnitData(userRecord.getLbm() / 10f,false));
            boneNum.setText(userRecord.getBonePercent() == 0 ? "- -" : userRecord.getBonePercent() / 10f + "%");
            proteinNum.setText(userRecord.getProteinPercent() == 0 ? "- -" : userRecord.getProteinPercent() / 10f + "%");
            moistureNum.setText(userRecord.getMoisturePercent() == 0 ? "- -" : userRecord.getMoisturePercent() / 10f + "%");
            muscleNum.setText(userRecord.getMusclePercent() == 0 ? "- -" : userRecord.getMusclePercent() / 10f + "%");
            visceralNum.setText(userRecord.getVisceral() == 0 ? "- -" : String.valueOf(userRecord.getVisceral() / 10f));
            // BMI, BMR and AMR are shown as stored, without the tenths scaling used for the other
            // values.
            bmiNum.setText(userRecord.getBmi() == 0 ? "- -" : String.valueOf(userRecord.getBmi()));
            bmrNum.setText(userRecord.getBmr() == 0 ? "- -" : userRecord.getBmr() + " KCAL");
            amrNum.setText(userRecord.getAmr() == 0 ? "- -" : userRecord.getAmr() + " KCAL");
            // A zero fat percentage clears the markers on all four sections, even when moisture,
            // muscle or BMI hold values.
            if (userRecord.getFatPercent() == 0) {
                setPointImage(fatExpLayout, 0);
                setPointImage(moistureExpLayout, 0);
                setPointImage(muscleExpLayout, 0);
                setPointImage(bmiExpLayout, 0);
            } else {
                // Tenths are turned into a float and rounded half-up to one decimal through
                // BigDecimal, so 233 becomes 23.3 before being passed to the range view, whose
                // returned code selects the marker icon.
                setPointImage(fatExpLayout, fatRange.setPointNum(new BigDecimal(userRecord.getFatPercent() / 10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
                setPointImage(moistureExpLayout, moistureRange.setPointNum(new BigDecimal(userRecord.getMoisturePercent() / 10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
                setPointImage(muscleExpLayout, muscleRange.setPointNum(new BigDecimal(userRecord.getMusclePercent() / 10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
                setPointImage(bmiExpLayout, bmiRange.setPointNum(userRecord.getBmi()));
            }
        }

    }

    /**
     * Maps a range code to the marker icon: -1 shows the low icon, 1 the high icon, and 0 clears
     * the image; any other code leaves the current image unchanged.
     */
    private void setPointImage(ViewGroup group, int point) {
        switch (point) {
            case -1:
                ((ImageView) group.findViewWithTag("PointImage")).setImageResource(R.mipmap.icon_low);
                break;
            case 0:
                ((ImageView) group.findViewWithTag("PointImage")).setImageResource(0);
                break;
            case 1:
                ((ImageView) group.findViewWithTag("PointImage")).setImageResource(R.mipmap.icon_heigh);
                break;
        }
    }

    /**
     * A unit change re-renders the same record with the new formatting; a user switch or user data
     * change clears the record and resets the range views so ReportView re-queries for the
     * now-current user.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)) {
                ReportView();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)) {
                userRecord = null;
                fatRange.SetInfo(1, 0);
                moistureRange.SetInfo(2, 0);
                muscleRange.SetInfo(3, 0);
                bmiRange.SetInfo(7, 0);
                ReportView();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE".equals(action)) {
                userRecord = null;
                fatRange.SetInfo(1, 0);
                moistureRange.SetInfo(2, 0);
                muscleRange.SetInfo(3, 0);
                bmiRange.SetInfo(7, 0);
                ReportView();
            }
        }
    };

    /**
     * Lists the three actions the receiver handles; any other action would never be delivered to
     * it.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");
        return intentFilter;
    }
}
