/*
 * Shows a BMI report for one user record. The record comes from setUserRecord, or is looked up in
 * the DAO for the current user and device near today's date when none is set. ReportView shows
 * either the empty-state text or the report layout. For the report it picks a text and body image
 * from the BMI, using thresholds that depend on the locale, and hands the same BMI to BmiRangeView
 * to place its marker. A receiver registered in onResume and removed in onPause drops the held
 * record on a user-select or data-change broadcast and rebuilds the report from a fresh lookup.
 */
package com.drarebex.health.fragment.WeightFragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_RecordDAO;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.fragment.BaseFragment;
import com.drarebex.health.relative.BmiRangeView;
import com.drarebex.health.relative.ExpandableLayout;
import com.drarebex.health.service.BroadCast;

import java.util.Calendar;

public class WeightTabReportFragment extends BaseFragment {

    private Activity mActivity;

    private View mTabReportLayout;
    /**
     * Record currently shown; null tells ReportView to query the nearest record for today before
     * drawing.
     */
    private UserRecord userRecord;
    private LinearLayout reportLayout;
    private TextView nonReport;
    private TextView bmiReport;
    private ImageView imgBody;
    private BmiRangeView bmiRange;

    private User_RecordDAO userRecordDAO = DAOFactory.getUserRecordDAOInstance();
    /**
     * Both actions discard the held record so ReportView queries again; the select action also
     * re-binds the views through init, while the data-change action only redraws.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)) {
                userRecord = null;
                init();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE".equals(action)) {
                userRecord = null;
                ReportView();
            }
        }
    };

    /**
     * Only stores the record; it is shown when ReportView next runs, and since both broadcast
     * actions null it first, a record set before onCreateView is the one that gets displayed.
     */
    public void setUserRecord(UserRecord record) {
        this.userRecord = record;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle baseSavedInstanceState) {
        super.onCreate(baseSavedInstanceState);
        // The layout must be inflated and mActivity set before init, because init finds its views
        // inside mTabReportLayout and the later DAO query and receiver calls use mActivity.
        mTabReportLayout = inflater.inflate(R.layout.layout_weight_tab_report_inland, parent, false);
        mActivity = getActivity();
        init();
        return mTabReportLayout;
    }

    private void init() {

        ExpandableLayout.OnExpandListener listener = new ExpandableLayout.OnExpandListener() {
            @Override
            public void OnExpandListener(ViewGroup view, boolean show) {
                Animation anim;
                if (show) {
                    anim = AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.point_push_in);
                    view.findViewWithTag("ExpandImage").startAnimation(anim);
                } else {
                    anim = AnimationUtils.loadAnimation(mActivity.getApplicationContext(), R.anim.point_push_out);
                    view.findViewWithTag("ExpandImage").startAnimation(anim);
                }
            }
        };

        // These lookups must happen before ReportView, which writes to all five views.
        imgBody = (ImageView) mTabReportLayout.findViewById(R.id.imgBody);
        bmiReport = (TextView) mTabReportLayout.findViewById(R.id.bmiReport);
        bmiRange = (BmiRangeView) mTabReportLayout.findViewById(R.id.bmiRange);
        reportLayout = (LinearLayout) mTabReportLayout.findViewById(R.id.reportLayout);
        nonReport = (TextView) mTabReportLayout.findViewById(R.id.nonReport);

        ReportView();
    }

    private void ReportView() {
        Calendar today = Calendar.getInstance();

        // The query runs only when both MyApp.mUser and MyApp.mDevice are set; otherwise the
        // record stays null and the empty-state text is shown.
        if (userRecord == null) {
            if((MyApp.mUser != null)&&(MyApp.mDevice != null)) {
                userRecord = userRecordDAO.queryNearByUserDate(mActivity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(), today.getTime());
            }
        }

        Log.e("userRecord",new Gson().toJson(userRecord));

        if (userRecord == null) {
            nonReport.setVisibility(View.VISIBLE);
            reportLayout.setVisibility(View.GONE);
        } else {
            nonReport.setVisibility(View.GONE);
            reportLayout.setVisibility(View.VISIBLE);

            // The same BMI drives the text, the image and the range marker; the category returned
            // by setPointNum is not used here.
            float BMI = userRecord.getBmi();
            setBodyImg(BMI);
            bmiRange.setPointNum(BMI);
        }
    }

    /**
     * Thresholds are 18.5/24/28 when the locale language is "zh" and 18.5/25/30 otherwise,
     * matching BmiRangeView.setPointNum so the image and marker agree; each lower bound is
     * inclusive, so BMI 24.5 falls in band 3 under "zh" but band 2 elsewhere.
     */
    private void setBodyImg(float BMI) {
        float range_1;
        float range_2;
        float range_3;
        boolean isChiness = false;
        if (getResources().getConfiguration().locale.getLanguage().equals("zh")) {
            isChiness = true;
        } else {
            isChiness = false;
        }

        if (isChiness) {
            range_1 = 18.5f;
            range_2 = 24.0f;
            range_3 = 28.0f;
        } else {
            range_1 = 18.5f;
            range_2 = 25.0f;
            range_3 = 30.0f;
        }

        // Anything not below range_3, including a NaN BMI (every comparison with NaN is false),
        // falls through to the fourth band.
        if (BMI < range_1) {
            bmiReport.setText(R.string.bmiReport1);
            imgBody.setImageResource(R.mipmap.img_bmi_range1);
        } else if (BMI >= range_1 && BMI < range_2) {
            bmiReport.setText(R.string.bmiReport2);
            imgBody.setImageResource(R.mipmap.img_bmi_range2);
        } else if (BMI >= range_2 && BMI < range_3) {
            bmiReport.setText(R.string.bmiReport3);
            imgBody.setImageResource(R.mipmap.img_bmi_range3);
        } else {
            bmiReport.setText(R.string.bmiReport4);
            imgBody.setImageResource(R.mipmap.img_bmi_range4);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered with BroadCast.RECEIVER_PERMISSION, so only senders holding that permission
        // are delivered; it must stay paired with the unregister in onPause.
        mActivity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), BroadCast.RECEIVER_PERMISSION, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        mActivity.unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * The two actions here must match the strings checked in onReceive, or a broadcast is filtered
     * out or ignored.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
        return intentFilter;
    }

}
