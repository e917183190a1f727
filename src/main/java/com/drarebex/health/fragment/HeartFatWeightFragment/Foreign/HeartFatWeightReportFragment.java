/*
 * Shows a body-composition report for one stored measurement record and keeps it up to date while
 * the fragment is resumed. onCreateView inflates the layout, init binds the views and sets up
 * icons, expand animations and range widgets, and ReportView then fills them. The data comes from
 * a record passed in through setUserRecord or, when none was set, one fetched through the DAO.
 * setPointImage turns each range widget's verdict into a marker icon. Between onResume and onPause
 * a broadcast receiver listens for three actions: a unit change redraws the same record, while a
 * user switch or a data change drops the record, resets the range widgets and reloads.
 */
package com.drarebex.health.fragment.HeartFatWeightFragment.Foreign;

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

public class HeartFatWeightReportFragment extends BaseFragment {

    /**
     * Cached in onCreateView and used later by onResume, onPause, init and ReportView, so those
     * calls rely on the view having been created first, which the fragment lifecycle guarantees
     * for onResume.
     */
    private Activity activity;

    private View tabReportLayout;
    private ImageView ivHealthGrade;
    private ExpandableLayout fatExpLayout, moistureExpLayout, bmiExpLayout;
    private LinearLayout weightExpLayout, bmrExpLayout;

    private RangeView fatRange, moistureRange, bmiRange;
    private TextView healthGrade, tvHealthRemark, signDate, userName, userSex, userHeight, userAge, bodyAge, nonReport,
            weightNum, bmiNum, bmrNum, amrNum, heartNum, fatNum, boneNum, proteinNum, moistureNum, muscleNum,
            lbmNum, visceralNum;
    private LinearLayout reportLayout;

    private User_RecordDAO userRecordDAO = DAOFactory.getUserRecordDAOInstance();
    /**
     * The record being displayed; null means the next ReportView call looks one up through
     * userRecordDAO instead.
     */
    private UserRecord userRecord;

    /**
     * Only takes effect on screen if called before onCreateView, or before a later ReportView call
     * triggered by a unit-change broadcast; setting it does not redraw anything by itself.
     */
    public void setUserRecord(UserRecord userRecord) {
        this.userRecord = userRecord;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        tabReportLayout = inflater.inflate(R.layout.fragment_heart_fat_weight_tab_report_foreign, container, false);

        activity = getActivity();

        // init must run before ReportView, because ReportView writes into the views and range
        // widgets that init binds.
        init();
        ReportView();

        return tabReportLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver only gets broadcasts from senders holding BroadCast.RECEIVER_PERMISSION.
        // With a null handler, onReceive runs on the main thread, so it may touch views directly.
        activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), BroadCast.RECEIVER_PERMISSION, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    private void init() {

        // One listener is shared by the three ExpandableLayouts. It looks up the child tagged
        // "ExpandImage" inside whichever layout fired and plays the push-in animation on expand
        // and push-out on collapse.
        ExpandableLayout.OnExpandListener eOnExpandListener = new ExpandableLayout.OnExpandListener() {
            @Override
            public void OnExpandListener(ViewGroup vg, boolean expand) {
                if (expand) {
                    vg.findViewWithTag("ExpandImage").startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.point_push_in));
                } else {
                    vg.findViewWithTag("ExpandImage").startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.point_push_out));
                }
            }
        };

        fatRange = (RangeView) tabReportLayout.findViewById(R.id.fatRange);
        moistureRange = (RangeView) tabReportLayout.findViewById(R.id.moistureRange);
        bmiRange = (RangeView) tabReportLayout.findViewById(R.id.bmiRange);
        healthGrade = (TextView) tabReportLayout.findViewById(R.id.healthGrade);
        tvHealthRemark = (TextView) tabReportLayout.findViewById(R.id.tvHealthRemark);
        signDate = (TextView) tabReportLayout.findViewById(R.id.signDate);
        userName = (TextView) tabReportLayout.findViewById(R.id.userName);
        userSex = (TextView) tabReportLayout.findViewById(R.id.userSex);
        userHeight = (TextView) tabReportLayout.findViewById(R.id.userHeight);

        weightNum = (TextView) tabReportLayout.findViewById(R.id.weightNum);
        heartNum = (TextView) tabReportLayout.findViewById(R.id.heartNum);
        fatNum = (TextView) tabReportLayout.findViewById(R.id.fatNum);
        boneNum = (TextView) tabReportLayout.findViewById(R.id.boneNum);
        moistureNum = (TextView) tabReportLayout.findViewById(R.id.moistureNum);
        muscleNum = (TextView) tabReportLayout.findViewById(R.id.muscleNum);
        bmiNum = (TextView) tabReportLayout.findViewById(R.id.bmiNum);
        bmrNum = (TextView) tabReportLayout.findViewById(R.id.bmrNum);
        amrNum = (TextView) tabReportLayout.findViewById(R.id.amrNum);

        fatExpLayout = (ExpandableLayout) tabReportLayout.findViewById(R.id.fatExpandLayout);
        weightExpLayout = (LinearLayout) tabReportLayout.findViewById(R.id.weightExpandLayout);
        moistureExpLayout = (ExpandableLayout) tabReportLayout.findViewById(R.id.moistureExpandLayout);
        bmiExpLayout = (ExpandableLayout) tabReportLayout.findViewById(R.id.bmiExpandLayout);
        bmrExpLayout = (LinearLayout) tabReportLayout.findViewById(R.id.bmrExpandLayout);

        ivHealthGrade = (ImageView) tabReportLayout.findViewById(R.id.ivHealthGrade);

        fatExpLayout.setOnExpandListener(eOnExpandListener);
        moistureExpLayout.setOnExpandListener(eOnExpandListener);
        bmiExpLayout.setOnExpandListener(eOnExpandListener);

        // Both sides are 22dp converted to pixels for the current screen density.
        // setCompoundDrawables draws using each drawable's existing bounds, so every icon gets its
        // bounds set through BitmapUtil.SetBound before it is attached.
        int height = DensityUtil.dip2px(activity, 22);
        int width = DensityUtil.dip2px(activity, 22);
        ((TextView) tabReportLayout.findViewById(R.id.weightTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_weight), 0, 0, height, width), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.heartTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_hearttate), 0, 0, height, width), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.fatTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_fat), 0, 0, height, width), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.lbmTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_fatfree), 0, 0, height, width), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.boneTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_bone), 0, 0, height, width), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.proteinTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_protein), 0, 0, height, width), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.moistureTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_moisture), 0, 0, height, width), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.muscleTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_muscle), 0, 0, height, width), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.uviTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_uvi), 0, 0, height, width), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.bmiTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_bmi), 0, 0, height, width), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.bmrTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_bmr), 0, 0, height, width), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.amrTitle)).setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_amr), 0, 0, height, width), null, null, null);

        reportLayout = (LinearLayout) tabReportLayout.findViewById(R.id.reportLayout);
        nonReport = (TextView) tabReportLayout.findViewById(R.id.nonReport);

        // Starting state of the three range widgets; the receiver repeats these exact calls before
        // reloading, so a change here has to be mirrored there.
        fatRange.SetInfo(1, 0f);
        moistureRange.SetInfo(2, 0f);
        bmiRange.SetInfo(7, 0f);
    }

    private void ReportView() {

        Calendar nowCalendar = Calendar.getInstance();

        // A record injected through setUserRecord wins; otherwise the DAO is queried with the
        // current user's id, the device type and the current time.
        if (userRecord == null) {
            userRecord = userRecordDAO.queryNearByUserDate(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(), nowCalendar.getTime());
        }

        // No record found: show the nonReport placeholder and hide the whole report body.
        if (userRecord == null) {
            nonReport.setVisibility(View.VISIBLE);
            reportLayout.setVisibility(View.GONE);
        } else {
            nonReport.setVisibility(View.GONE);
            reportLayout.setVisibility(View.VISIBLE);
            UserInfo user = MyApp.mUser;

            healthGrade.setText(String.valueOf(userRecord.getHealthGrade()));
            // The test is strict, so a grade of 76 shows the great image and text, while exactly
            // 75 shows the poor ones.
            if (userRecord.getHealthGrade() > 75) {//评分大于75分
                ivHealthGrade.setImageDrawable(getResources().getDrawable(R.mipmap.img_health_status_tr));
                tvHealthRemark.setText(getResources().getText(R.string.health_great));
            } else {
                ivHealthGrade.setImageDrawable(getResources().getDrawable(R.mipmap.img_health_status_fa));
                tvHealthRemark.setText(getResources().getText(R.string.health_poor));
            }
            signDate.setText(MyApp.defaultDF.format(userRecord.getSignDate()));
            userName.setText(user.getName());
            // Only 1 maps to female; every other value, including 0, is shown as male.
            userSex.setText(user.getSex() == 1 ? getResources().getString(R.string.female) : getResources().getString(R.string.male));

            // 0: metric, 1: imperial
            switch (MyApp.selectDistanceUnit) {
                case 0:
                    userHeight.setText(user.getCountHeight().getCmHeight() + " cm");
                    break;
                case 1:
                    // The inch part is divided by 10.0, so it is held in tenths of an inch:
                    // ftHeight 5 and inHeight 75 render as 5' 7.5". Values of selectDistanceUnit
                    // other than 0 or 1 leave the previous height text in place.
                    userHeight.setText(user.getCountHeight().getFtHeight() + "'" + " " + user.getCountHeight().getInHeight() / 10.0 + "\"");
                    break;
            }

            userRecord.getFatPercent();
            userRecord.getBoneWeight();
            userRecord.getWeight().getKgWeight();
            userRecord.getMoistureWeight();
            userRecord.getWeight().getKgWeight();
            userRecord.getFatPercent();
            userRecord.getBoneWeight();
            userRecord.getMoistureWeight();

            weightNum.setText(MyApp.getUnitData(userRecord.getWeight(), false));
            // Each metric below treats 0 as "not measured" and shows "- -" instead of a number.
            heartNum.setText(userRecord.getHeartRate() == 0 ? "- -" : userRecord.getHeartRate() + "bpm");
            // Percentages are held as integers in tenths of a percent and divided by 10f for
            // display, so a stored 235 appears as "23.5%".
            fatNum.setText(userRecord.getFatPercent() == 0 ? "- -" : userRecord.getFatPercent() / 10f + "%");
            boneNum.setText(userRecord.getBonePercent() == 0 ? "- -" : userRecord.getBonePercent() / 10f + "%");
            moistureNum.setText(userRecord.getMoisturePercent() == 0 ? "- -" : userRecord.getMoisturePercent() / 10f + "%");
            muscleNum.setText(userRecord.getMusclePercent() == 0 ? "- -" : userRecord.getMusclePercent() / 10f + "%");
            bmiNum.setText(userRecord.getBmi() == 0 ? "- -" : String.valueOf(userRecord.getBmi()));
            bmrNum.setText(userRecord.getBmr() == 0 ? "- -" : userRecord.getBmr() + "kcal");
            amrNum.setText(userRecord.getAmr() == 0 ? "- -" : userRecord.getAmr() + "kcal");

            // The percentage is rounded half-up to one decimal through BigDecimal before reaching
            // the range widget. For example, a stored 236 gives the float 23.6f, whose exact
            // binary value is slightly above 23.6, and setScale(1) returns it to 23.6. The int
            // that setPointNum returns picks the marker icon.
            setPointImage(fatExpLayout, fatRange.setPointNum(new BigDecimal(userRecord.getFatPercent() / 10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
            setPointImage(moistureExpLayout, moistureRange.setPointNum(new BigDecimal(userRecord.getMoisturePercent() / 10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
            // BMI goes to its range widget unrounded, unlike the two percentages above.
            setPointImage(bmiExpLayout, bmiRange.setPointNum(userRecord.getBmi()));
        }
    }

    /**
     * Sets the ImageView tagged "PointImage" inside vg: -1 shows the low icon, 0 clears the image
     * (resource id 0 leaves no drawable) and 1 shows the high icon. Any other value leaves the
     * current image unchanged.
     */
    private void setPointImage(ViewGroup vg, int i) {
        switch (i) {
            case -1:
                ((ImageView) vg.findViewWithTag("PointImage")).setImageResource(R.mipmap.icon_low);
                break;
            case 0:
                ((ImageView) vg.findViewWithTag("PointImage")).setImageResource(0);
                break;
            case 1:
                ((ImageView) vg.findViewWithTag("PointImage")).setImageResource(R.mipmap.icon_heigh);
                break;
        }
    }

    /**
     * Registered only between onResume and onPause, so broadcasts sent while the fragment is
     * paused are not seen here and the report stays as it was until the next matching broadcast.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A unit change keeps the current record and simply re-renders it, because the unit
            // settings are read from MyApp at render time.
            if ("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)) {
                ReportView();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)) {
                // Clearing the record forces ReportView to query again for whoever MyApp.mUser now
                // is. The range widgets are reset to their init state first so no earlier pointer
                // carries over.
                userRecord = null;
                fatRange.SetInfo(1, 0f);
                moistureRange.SetInfo(2, 0f);
                bmiRange.SetInfo(7, 0f);
                ReportView();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE".equals(action)) {
                // Same reset and reload as a user switch, so edited data for the current user is
                // fetched fresh rather than taken from the old record.
                userRecord = null;
                fatRange.SetInfo(1, 0f);
                moistureRange.SetInfo(2, 0f);
                bmiRange.SetInfo(7, 0f);
                ReportView();
            }
        }
    };

    /**
     * Builds a new filter on each onResume; its three actions must match the ones tested in
     * onReceive, since any action missing here is never delivered.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");
        return intentFilter;
    }
}
