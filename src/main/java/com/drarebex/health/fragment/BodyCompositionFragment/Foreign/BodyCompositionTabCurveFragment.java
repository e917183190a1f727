/*
 * Draws eleven body-composition trend charts for the current user and device over a day, week,
 * month or year range, chosen with four checkable tabs. init binds the views, sizes every chart,
 * loads the latest record and today's records, then draws the day range. Each tab click moves the
 * checked state and calls the matching check method, which loads its range list at most once per
 * day and passes it, with the latest record, to hourCurve, recentlyCurve or yearCurve for each
 * metric type from 1 to 11. Those builders turn records into one-decimal values placed in slots by
 * hour, day offset or month offset, average today's records, build axis labels and hand everything
 * to CurveChartView.SetInfo. A user-change or unit-change broadcast, received only between
 * onResume and onPause, reruns init.
 */
package com.drarebex.health.fragment.BodyCompositionFragment.Foreign;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_RecordDAO;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.fragment.BaseFragment;
import com.drarebex.health.relative.CurveChartView;
import com.drarebex.health.service.BroadCast;
import com.util.Calendar.SpecialCalendar;
import com.util.dip2px.DensityUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Must be attached to an activity before onCreateView, because init reads the window width and
 * runs every query through the activity returned by getActivity().
 */
public class BodyCompositionTabCurveFragment extends BaseFragment implements View.OnClickListener {

    // 活动
    private Activity activity;

    // 天
    private CheckedTextView curveDay;
    // 周
    private CheckedTextView curveWeek;
    // 月
    private CheckedTextView curveMonth;
    // 年
    private CheckedTextView curveYear;

    /**
     * The charts follow the order of the metric type codes: each check method always draws curveN
     * with type N, so curve1 is weight and curve11 is AMR.
     */
    private CurveChartView curve1;
    private CurveChartView curve2;
    private CurveChartView curve3;
    private CurveChartView curve4;
    private CurveChartView curve5;
    private CurveChartView curve6;
    private CurveChartView curve7;
    private CurveChartView curve8;
    private CurveChartView curve9;
    private CurveChartView curve10;
    private CurveChartView curve11;

    /**
     * Root view inflated in onCreateView; init finds every tab and chart inside it, so init can
     * only run after inflation.
     */
    private View tabCurvetLayout;

    /**
     * The DAO is fetched once when the fragment is constructed and reused by init and every check
     * method.
     */
    private User_RecordDAO user_RecordDAO = DAOFactory.getUserRecordDAOInstance();
    
    // 近一次的测量记录
 	private UserRecord userNearRecord;
 	
 	/**
 	 * Records queried in init for the current date; every range builder averages this list, never
 	 * its own range list, so the average line is the same in all four ranges.
 	 */
 	private List<UserRecord> userAvgList;
    /**
     * Each range list is paired with the date text it was loaded on; a null list or a different
     * date text forces a fresh query.
     */
    private List<UserRecord> userHourRecordList;
    private String userHourRecordDay;
    private List<UserRecord> userWeekRecordList;
    private String userWeekRecordDay;
    private List<UserRecord> userMonthRecordList;
    private String userMonthRecordDay;
    private List<UserRecord> userYearRecordList;
    private String userYearRecordDay;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        tabCurvetLayout = inflater.inflate(R.layout.layout_bodycomposition_tab_curve_foreign, container, false);
        activity = getActivity();
        // activity must be assigned before init, since init passes it to the DAO, DensityUtil and
        // the window manager.
        init();

        return tabCurvetLayout;
    }

    private void init() {

        curveDay = (CheckedTextView) tabCurvetLayout.findViewById(R.id.curveDay);
        curveWeek = (CheckedTextView) tabCurvetLayout.findViewById(R.id.curveWeek);
        curveMonth = (CheckedTextView) tabCurvetLayout.findViewById(R.id.curveMonth);
        curveYear = (CheckedTextView) tabCurvetLayout.findViewById(R.id.curveYear);

        curveDay.setOnClickListener(this);
        curveWeek.setOnClickListener(this);
        curveMonth.setOnClickListener(this);
        curveYear.setOnClickListener(this);

        curve1 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve1);
        curve2 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve2);
        curve3 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve3);
        curve4 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve4);
        curve5 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve5);
        curve6 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve6);
        curve7 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve7);
        curve8 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve8);
        curve9 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve9);
        curve10 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve10);
        curve11 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve11);


        // One LayoutParams object, taken from curve1, is changed and then set on all eleven
        // charts, so they share the same instance and the same height.
        ViewGroup.LayoutParams params = curve1.getLayoutParams();
        int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        // Height is about two thirds of the screen width minus a margin, plus a small pad; if
        // dip2px returned 30 and 15 on a 1080-pixel screen, (1050 * 4) / 6 + 15 = 700 + 15 = 715
        // pixels, with integer division.
        int height = (screenWidth - DensityUtil.dip2px(activity, 10)) * 4 / 6 + DensityUtil.dip2px(activity, 5);
        params.height = height;
        curve1.setLayoutParams(params);
        curve2.setLayoutParams(params);
        curve3.setLayoutParams(params);
        curve4.setLayoutParams(params);
        curve5.setLayoutParams(params);
        curve6.setLayoutParams(params);
        curve7.setLayoutParams(params);
        curve8.setLayoutParams(params);
        curve9.setLayoutParams(params);
        curve10.setLayoutParams(params);
        curve11.setLayoutParams(params);
        
        // Hides the switched-off charts before any data is drawn; onResume runs the same step
        // again so flag changes made elsewhere show when the fragment returns.
        curveShowLimit();
        
        Calendar calendar = Calendar.getInstance();
        
        // Latest record up to now for this user and device type; MyApp.mUser and MyApp.mDevice
        // must be set, or these calls throw NullPointerException, and a null result makes every
        // chart show zeros and no points.
        userNearRecord = user_RecordDAO.queryNearByUserDate(activity, MyApp.mUser.getId(),
        		MyApp.mDevice.getDeviceType(), calendar.getTime());
        
        // Records for the current date, feeding the average passed to every chart.
        userAvgList = user_RecordDAO.queryByUserSignDate(activity, calendar.getTime(),
        		MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());

        // The range lists are dropped so they are queried again for the current user and unit.
        userHourRecordList = null;
        userWeekRecordList = null;
        userMonthRecordList = null;
        userYearRecordList = null;

        // The day tab is the default each time init runs, so a user or unit change always returns
        // to the day range.
        curveDay.setChecked(true);
        curveWeek.setChecked(false);
        curveMonth.setChecked(false);
        curveYear.setChecked(false);
        hourCheck();
    }
    
    /**
     * 设置曲线显示限制
     */
    private void curveShowLimit() {
		
    	// Each chart follows its own MyApp flag; GONE removes the chart from the layout rather
    	// than leaving an empty gap.
    	curve1.setVisibility((MyApp.weightCurve ? View.VISIBLE : View.GONE));
    	curve2.setVisibility((MyApp.fatCurve ? View.VISIBLE : View.GONE));
    	curve3.setVisibility((MyApp.fatWeiCurve ? View.VISIBLE : View.GONE));
    	curve4.setVisibility((MyApp.boneCurve ? View.VISIBLE : View.GONE));
    	curve5.setVisibility((MyApp.proteinCurve ? View.VISIBLE : View.GONE));
    	curve6.setVisibility((MyApp.moistureCurve ? View.VISIBLE : View.GONE));
    	curve7.setVisibility((MyApp.muscleCurve ? View.VISIBLE : View.GONE));
    	curve8.setVisibility((MyApp.uviCurve ? View.VISIBLE : View.GONE));
    	curve9.setVisibility((MyApp.bmiCurve ? View.VISIBLE : View.GONE));
    	curve10.setVisibility((MyApp.bmrCurve ? View.VISIBLE : View.GONE));
    	
	}

	@Override
    public void onClick(View v) {
        // Every branch unchecks the other three tabs before drawing, so exactly one tab stays
        // checked; an id not listed here changes nothing.
        switch (v.getId()) {
            case R.id.curveDay:
                curveDay.setChecked(true);
                curveWeek.setChecked(false);
                curveMonth.setChecked(false);
                curveYear.setChecked(false);
                hourCheck();
                break;
            case R.id.curveWeek:
                curveDay.setChecked(false);
                curveWeek.setChecked(true);
                curveMonth.setChecked(false);
                curveYear.setChecked(false);
                weekCheck();
                break;
            case R.id.curveMonth:
                curveDay.setChecked(false);
                curveWeek.setChecked(false);
                curveMonth.setChecked(true);
                curveYear.setChecked(false);
                monthCheck();
                break;
            case R.id.curveYear:
                curveDay.setChecked(false);
                curveWeek.setChecked(false);
                curveMonth.setChecked(false);
                curveYear.setChecked(true);
                yearCheck();
                break;
        }

    }

    public void hourCheck() {
        Calendar calendar = Calendar.getInstance();
        
        // Each range list is queried on its first use and kept until init runs again or the day
        // changes. Switching tabs reuses it on the same day, and init clears it.
        String today = MyApp.defaultDF.format(calendar.getTime());
        // The cache key is today's date formatted by MyApp.defaultDF, so how often the list is
        // reloaded depends on that format.
        if (userHourRecordList == null || !today.equals(userHourRecordDay)) {
        	userHourRecordList = user_RecordDAO.queryRecentlyTimeBySignDate(activity, calendar.getTime(),
                    MyApp.mUser.getId(),
                    MyApp.mDevice.getDeviceType());
        	userHourRecordDay = today;
        }
        
        // Besides its arguments, hourCurve also reads the userAvgList field for the average, so
        // init must have run first.
        hourCurve(curve1, 1, userNearRecord, userHourRecordList);
        hourCurve(curve2, 2, userNearRecord, userHourRecordList);
        hourCurve(curve3, 3, userNearRecord, userHourRecordList);
        hourCurve(curve4, 4, userNearRecord, userHourRecordList);
        hourCurve(curve5, 5, userNearRecord, userHourRecordList);
        hourCurve(curve6, 6, userNearRecord, userHourRecordList);
        hourCurve(curve7, 7, userNearRecord, userHourRecordList);
        hourCurve(curve8, 8, userNearRecord, userHourRecordList);
        hourCurve(curve9, 9, userNearRecord, userHourRecordList);
        hourCurve(curve10, 10, userNearRecord, userHourRecordList);
        hourCurve(curve11, 11, userNearRecord, userHourRecordList);
    }

    public void weekCheck() {

        String today = MyApp.defaultDF.format(new Date());
        // Same once-per-date caching as hourCheck, here for the week list.
        if (userWeekRecordList == null || !today.equals(userWeekRecordDay)) {
        	userWeekRecordList = user_RecordDAO.queryRecentlyWeek(activity, MyApp.mUser.getId(),
                    MyApp.mDevice.getDeviceType());
        	userWeekRecordDay = today;
        }
        
        // Seven slots: the oldest day of the window sits in slot 0 and today in slot 6.
        recentlyCurve(curve1, 7, 1, userNearRecord, userWeekRecordList);
        recentlyCurve(curve2, 7, 2, userNearRecord, userWeekRecordList);
        recentlyCurve(curve3, 7, 3, userNearRecord, userWeekRecordList);
        recentlyCurve(curve4, 7, 4, userNearRecord, userWeekRecordList);
        recentlyCurve(curve5, 7, 5, userNearRecord, userWeekRecordList);
        recentlyCurve(curve6, 7, 6, userNearRecord, userWeekRecordList);
        recentlyCurve(curve7, 7, 7, userNearRecord, userWeekRecordList);
        recentlyCurve(curve8, 7, 8, userNearRecord, userWeekRecordList);
        recentlyCurve(curve9, 7, 9, userNearRecord, userWeekRecordList);
        recentlyCurve(curve10, 7, 10, userNearRecord, userWeekRecordList);
        recentlyCurve(curve11, 7, 11, userNearRecord, userWeekRecordList);
    }

    public void monthCheck() {
        String today = MyApp.defaultDF.format(new Date());
        if (userMonthRecordList == null || !today.equals(userMonthRecordDay)) {
        	userMonthRecordList = user_RecordDAO.queryRecentlyMonth(activity, MyApp.mUser.getId(),
                    MyApp.mDevice.getDeviceType());
        	userMonthRecordDay = today;
        }
        
        // The month range always uses 31 slots, whatever the length of the current month.
        recentlyCurve(curve1, 31, 1, userNearRecord, userMonthRecordList);
        recentlyCurve(curve2, 31, 2, userNearRecord, userMonthRecordList);
        recentlyCurve(curve3, 31, 3, userNearRecord, userMonthRecordList);
        recentlyCurve(curve4, 31, 4, userNearRecord, userMonthRecordList);
        recentlyCurve(curve5, 31, 5, userNearRecord, userMonthRecordList);
        recentlyCurve(curve6, 31, 6, userNearRecord, userMonthRecordList);
        recentlyCurve(curve7, 31, 7, userNearRecord, userMonthRecordList);
        recentlyCurve(curve8, 31, 8, userNearRecord, userMonthRecordList);
        recentlyCurve(curve9, 31, 9, userNearRecord, userMonthRecordList);
        recentlyCurve(curve10, 31, 10, userNearRecord, userMonthRecordList);
        recentlyCurve(curve11, 31, 11, userNearRecord, userMonthRecordList);
    }

    public void yearCheck() {
    	
       String today = MyApp.defaultDF.format(new Date());
       // Same once-per-date caching for the year list.
       if (userYearRecordList == null || !today.equals(userYearRecordDay)) {
    	   userYearRecordList = user_RecordDAO.queryRecentlyYear(activity, MyApp.mUser.getId(),
                    MyApp.mDevice.getDeviceType());
    	   userYearRecordDay = today;
       }
       
       // Twelve month slots, from eleven months back through the current month.
       yearCurve(curve1, 1, userNearRecord, userYearRecordList);
       yearCurve(curve2, 2, userNearRecord, userYearRecordList);
       yearCurve(curve3, 3, userNearRecord, userYearRecordList);
       yearCurve(curve4, 4, userNearRecord, userYearRecordList);
       yearCurve(curve5, 5, userNearRecord, userYearRecordList);
       yearCurve(curve6, 6, userNearRecord, userYearRecordList);
       yearCurve(curve7, 7, userNearRecord, userYearRecordList);
       yearCurve(curve8, 8, userNearRecord, userYearRecordList);
       yearCurve(curve9, 9, userNearRecord, userYearRecordList);
       yearCurve(curve10, 10, userNearRecord, userYearRecordList);
       yearCurve(curve11, 11, userNearRecord, userYearRecordList);
    }
    
    /**
     * 小时曲线图
     * @param curve 曲线图
     * @param type	1 体重，2 脂肪率，3 去脂体重，4 骨骼，5 蛋白，6 水分，7 肌肉，8 内脏，9 BMI，10 BMR，11 AMR
     */
    private void hourCurve(CurveChartView curve, int type, UserRecord userNearRecord, List<UserRecord> userRecords){
    	// Both stay 0 when there is no latest record, and SetInfo then receives zeros.
    	float current = 0;// 近一次
        float average = 0;// 平均
        
        // 25 slots cover hours 0 to 23 plus a closing midnight at 24; any hour without a record
        // keeps a null entry, and slot 24 is never filled from records.
        String[] y = new String[25];// 纵标记
        String[] x = new String[25];// 横标记
        // Only slots 0, 12 and 24 get text further down; the rest stay blank so most ticks carry
        // no label.
        for (int i = 0; i < x.length; i++) {
        	x[i] = "";
        }
        
        // Without a latest record the hourly values and the average are both skipped, even if
        // today's list holds records.
        if (userNearRecord != null) {
    		// 近一次
            switch (type) {
			case 1:
				BigDecimal kg1 = new BigDecimal(userNearRecord.getWeight().getKgWeight());
				// Weight is rounded half-up to one decimal, for example 70.25 becomes 70.3.
				current = kg1.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 2:
				// These metrics are read as tenths and divided by 10 before rounding, so a stored
				// 225 becomes 22.5.
				BigDecimal kg2 = new BigDecimal(userNearRecord.getFatPercent() / 10f);
				current = kg2.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 3:
				BigDecimal kg3 = new BigDecimal(userNearRecord.getLbm() / 10f);
				current = kg3.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 4:
				BigDecimal kg4 = new BigDecimal(userNearRecord.getBoneWeight() / 10f);
				current = kg4.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 5:
				BigDecimal kg5 = new BigDecimal(userNearRecord.getProteinWeight() / 10f);
				current = kg5.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 6:
				BigDecimal kg6 = new BigDecimal(userNearRecord.getMoistureWeight() / 10f);
				current = kg6.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 7:
				BigDecimal kg7 = new BigDecimal(userNearRecord.getMuscleWeight() / 10f);
				current = kg7.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 8:
				BigDecimal kg8 = new BigDecimal(userNearRecord.getVisceral() / 10f);
				current = kg8.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 9:
				// BMI, BMR and AMR are taken as they are, with no division by 10 and no rounding.
				current = userNearRecord.getBmi();
				break;
			case 10:
				current = userNearRecord.getBmr();
				break;
			case 11:
				current = userNearRecord.getAmr();
				break;
			}
    		
    		// 纵轴数据（按小时）
	        for (UserRecord userRecord_Multi : userRecords) {
	        	
	        	// Stays -1 only when type falls outside 1 to 11, and that -1 is then plotted.
	        	float f = -1;
	            
	    		switch (type) {
				case 1:
					BigDecimal kg1 = new BigDecimal(userRecord_Multi.getWeight().getKgWeight());
					f = kg1.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 2:
					BigDecimal kg2 = new BigDecimal(userRecord_Multi.getFatPercent() / 10f);
					f = kg2.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 3:
					BigDecimal kg3 = new BigDecimal(userRecord_Multi.getLbm() / 10f);
					f = kg3.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 4:
					BigDecimal kg4 = new BigDecimal(userRecord_Multi.getBoneWeight() / 10f);
					f = kg4.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 5:
					BigDecimal kg5 = new BigDecimal(userRecord_Multi.getProteinWeight() / 10f);
					f = kg5.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 6:
					BigDecimal kg6 = new BigDecimal(userRecord_Multi.getMoistureWeight() / 10f);
					f = kg6.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 7:
					BigDecimal kg7 = new BigDecimal(userRecord_Multi.getMuscleWeight() / 10f);
					f = kg7.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 8:
					BigDecimal kg8 = new BigDecimal(userRecord_Multi.getVisceral() / 10f);
					f = kg8.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 9:
					f = userRecord_Multi.getBmi();
					break;
				case 10:
					f = userRecord_Multi.getBmr();
					break;
				case 11:
					f = userRecord_Multi.getAmr();
					break;
				}
	
	        	Calendar calendar = Calendar.getInstance();
	        	calendar.setTime(userRecord_Multi.getSignDate());
	        	
	        	// The slot is the hour of the record's sign date, so two records in the same hour
	        	// overwrite each other and the one later in the list remains.
	        	y[calendar.get(Calendar.HOUR_OF_DAY)] = String.valueOf(f);
	        }
        
        // Running sum of today's values for this metric, in the same units as the plotted points.
        float average_ = 0;
	        
	        // 平均
	        for (UserRecord userRecord_Avg : userAvgList) {
	        	
	        	float avg = -1;
	            
	    		switch (type) {
				case 1:
					BigDecimal avg1 = new BigDecimal(userRecord_Avg.getWeight().getKgWeight());
					avg = avg1.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 2:
					BigDecimal avg2 = new BigDecimal(userRecord_Avg.getFatPercent() / 10f);
					avg = avg2.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 3:
					BigDecimal avg3 = new BigDecimal(userRecord_Avg.getLbm() / 10f);
					avg = avg3.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 4:
					BigDecimal avg4 = new BigDecimal(userRecord_Avg.getBoneWeight() / 10f);
					avg = avg4.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 5:
					BigDecimal avg5 = new BigDecimal(userRecord_Avg.getProteinWeight() / 10f);
					avg = avg5.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 6:
					BigDecimal avg6 = new BigDecimal(userRecord_Avg.getMoistureWeight() / 10f);
					avg = avg6.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 7:
					BigDecimal avg7 = new BigDecimal(userRecord_Avg.getMuscleWeight() / 10f);
					avg = avg7.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 8:
					BigDecimal avg8 = new BigDecimal(userRecord_Avg.getVisceral() / 10f);
					avg = avg8.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 9:
					avg = userRecord_Avg.getBmi();
					break;
				case 10:
					avg = userRecord_Avg.getBmr();
					break;
				case 11:
					avg = userRecord_Avg.getAmr();
					break;
				}
	        	
	        	average_ += avg;
	        }

	        // An empty list leaves average at 0, which also keeps the division away from a zero
	        // divisor.
	        if (userAvgList.size() != 0) {
	        	// The sum is scaled by 100 and cut to an int, then divided by count * 100 to one
	        	// decimal half-up; for 70.5 and 71.0 the sum 141.5 gives 14150 / 200 = 70.75,
	        	// which becomes 70.8.
	        	BigDecimal avg_1 = new BigDecimal((int) (average_ * 100));
	   		 BigDecimal avg_2 = new BigDecimal(userAvgList.size() * 100);
	   		 average = avg_1.divide(avg_2, 1, BigDecimal.ROUND_HALF_UP).floatValue();
	        }
    	}
        
        // Midnight labels at both ends and noon in the middle match the 0-to-24 hour slots.
        x[0] = activity.getString(R.string.time1);// 零点
        x[12] = activity.getString(R.string.time2);// 正午
        x[24] = activity.getString(R.string.time1);// 零点

        // x and y always have the same length, 25 here, because the chart pairs labels with values
        // slot by slot.
        curve.SetInfo(x, y, current, average);
    }
    
    /**
     * 近期曲线图
     * @param curve 曲线图
	 * @param day 天 
     * @param type 1 体重，2 脂肪率，3 去脂体重，4 骨骼，5 蛋白，6 水分，7 肌肉，8 内脏，9 BMI，10 BMR，11 AMR
     */
    private void recentlyCurve(CurveChartView curve, int day, int type, UserRecord userNearRecord, List<UserRecord> userRecords) {
		
		 float current = 0;// 近一次
	     float average = 0;// 平均
	     
	     // One value slot per day in the window, day being 7 or 31; days without a record stay
	     // null.
	     String[] y = new String[day];// 纵标记
	     
	     // The catch below is only legal because the day-count helper declares ParseException; if
	     // it throws, the slots filled so far are kept, the average stays 0, and the labels and
	     // chart are still built.
	     try {
			
	    if (userNearRecord != null) {
    		// 近一次
            switch (type) {
			case 1:
				BigDecimal kg1 = new BigDecimal(userNearRecord.getWeight().getKgWeight());
				current = kg1.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 2:
				BigDecimal kg2 = new BigDecimal(userNearRecord.getFatPercent() / 10f);
				current = kg2.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 3:
				BigDecimal kg3 = new BigDecimal(userNearRecord.getLbm() / 10f);
				current = kg3.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 4:
				BigDecimal kg4 = new BigDecimal(userNearRecord.getBoneWeight() / 10f);
				current = kg4.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 5:
				BigDecimal kg5 = new BigDecimal(userNearRecord.getProteinWeight() / 10f);
				current = kg5.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 6:
				BigDecimal kg6 = new BigDecimal(userNearRecord.getMoistureWeight() / 10f);
				current = kg6.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 7:
				BigDecimal kg7 = new BigDecimal(userNearRecord.getMuscleWeight() / 10f);
				current = kg7.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 8:
				BigDecimal kg8 = new BigDecimal(userNearRecord.getVisceral() / 10f);
				current = kg8.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 9:
				current = userNearRecord.getBmi();
				break;
			case 10:
				current = userNearRecord.getBmr();
				break;
			case 11:
				current = userNearRecord.getAmr();
				break;
			}

	            for (UserRecord userRecord_Multi : userRecords) {
	        	
	        		// The slot counts back from the right end: a day count of 0 gives i = day,
	        		// written to y[day - 1], today's column, and a count of 2 in the week view
	        		// gives i = 5, slot 4.
	        		int i = day - SpecialCalendar.getBetweenDaysForNow(userRecord_Multi.getSignDate());
	        		float f = -1;
	        		
	        		switch (type) {
				case 1:
					BigDecimal kg1 = new BigDecimal(userRecord_Multi.getWeight().getKgWeight());
					f = kg1.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 2:
					BigDecimal kg2 = new BigDecimal(userRecord_Multi.getFatPercent() / 10f);
					f = kg2.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 3:
					BigDecimal kg3 = new BigDecimal(userRecord_Multi.getLbm() / 10f);
					f = kg3.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 4:
					BigDecimal kg4 = new BigDecimal(userRecord_Multi.getBoneWeight() / 10f);
					f = kg4.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 5:
					BigDecimal kg5 = new BigDecimal(userRecord_Multi.getProteinWeight() / 10f);
					f = kg5.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 6:
					BigDecimal kg6 = new BigDecimal(userRecord_Multi.getMoistureWeight() / 10f);
					f = kg6.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 7:
					BigDecimal kg7 = new BigDecimal(userRecord_Multi.getMuscleWeight() / 10f);
					f = kg7.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 8:
					BigDecimal kg8 = new BigDecimal(userRecord_Multi.getVisceral() / 10f);
					f = kg8.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 9:
					f = userRecord_Multi.getBmi();
					break;
				case 10:
					f = userRecord_Multi.getBmr();
					break;
				case 11:
					f = userRecord_Multi.getAmr();
					break;
				}


            // The value already has one decimal, and rounding it again to two keeps it, so 70.3 is
            // still stored as 70.3.
            BigDecimal b_consume_energy_round_1 = new BigDecimal(f);
            y[i - 1] = String.valueOf(b_consume_energy_round_1.setScale(2,
                    BigDecimal.ROUND_HALF_UP).floatValue());

	        }

	        // The same average as in hourCurve, again taken over today's records and not over this
	        // range list.
	        float average_ = 0;
	        
	        // 平均
	        for (UserRecord userRecord_Avg : userAvgList) {
	        	
	        	float avg = -1;
	            
	    		switch (type) {
				case 1:
					BigDecimal avg1 = new BigDecimal(userRecord_Avg.getWeight().getKgWeight());
					avg = avg1.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 2:
					BigDecimal avg2 = new BigDecimal(userRecord_Avg.getFatPercent() / 10f);
					avg = avg2.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 3:
					BigDecimal avg3 = new BigDecimal(userRecord_Avg.getLbm() / 10f);
					avg = avg3.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 4:
					BigDecimal avg4 = new BigDecimal(userRecord_Avg.getBoneWeight() / 10f);
					avg = avg4.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 5:
					BigDecimal avg5 = new BigDecimal(userRecord_Avg.getProteinWeight() / 10f);
					avg = avg5.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 6:
					BigDecimal avg6 = new BigDecimal(userRecord_Avg.getMoistureWeight() / 10f);
					avg = avg6.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 7:
					BigDecimal avg7 = new BigDecimal(userRecord_Avg.getMuscleWeight() / 10f);
					avg = avg7.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 8:
					BigDecimal avg8 = new BigDecimal(userRecord_Avg.getVisceral() / 10f);
					avg = avg8.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 9:
					avg = userRecord_Avg.getBmi();
					break;
				case 10:
					avg = userRecord_Avg.getBmr();
					break;
				case 11:
					avg = userRecord_Avg.getAmr();
					break;
				}
	        	
	        	average_ += avg;
	        }

	        if (userAvgList.size() != 0) {
	        	// Same scaling by 100 and integer cut as in hourCurve, divided by count * 100 and
	        	// rounded half-up to one decimal.
	        	BigDecimal avg_1 = new BigDecimal((int) (average_ * 100));
	   		 BigDecimal avg_2 = new BigDecimal(userAvgList.size() * 100);
	   		 average = avg_1.divide(avg_2, 1, BigDecimal.ROUND_HALF_UP).floatValue();
	        }
    		
    	}
	     } catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Labels are built even when there is no data, so an empty chart still shows its date
		// axis.
		String[] x = new String[day];// 横标记
		
	    // f6 and f7 record whether the full month-day label has been used for a past month and for
	    // the current month, so each is written out in full once.
	    int f6 = 0;
	    int f7 = 0;
	
		for (int i = 0; i < day; i++) {
			
			Calendar calendarNow = Calendar.getInstance();// 现在日期
			
	        Calendar calendarAll = Calendar.getInstance();
	        // Slot i lies i - day + 1 days from today: with day 31, slot 0 is 30 days back and
	        // slot 30 is today, matching the value slots above.
	        calendarAll.add(Calendar.DAY_OF_MONTH, i - day + 1);
	        
	        // The week view labels all seven days; the month view labels only slots 0, 7, 14, 21
	        // and 28 and leaves the rest blank.
	        if (i % 7 == 0 || day == 7) {
	        	
	        	x[i] = String.valueOf(calendarAll.get(Calendar.DAY_OF_MONTH));
	        	
	        	// Calendar months are zero-based, hence the + 1; with today in month 3, the first
	        	// labelled slot in month 2 reads "2-13" and later ones only the day number, until
	        	// the first slot in month 3 also gets the full form.
	        	if (calendarAll.get(Calendar.MONTH) != calendarNow.get(Calendar.MONTH)) {
	        		if (f6 == 0) {
	        			x[i] = (calendarAll.get(Calendar.MONTH) + 1) + "-" + calendarAll.get(Calendar.DATE);
	        			f6 = 1;
	        		}
					
				} else {
					if (f7 == 0) {
						x[i] = (calendarAll.get(Calendar.MONTH) + 1) + "-" + calendarAll.get(Calendar.DATE);
						f7 = 1;
					}
				}
			} else {
				x[i] = "";
			}

		}
		
		// The chart receives day-long label and value arrays plus the latest value and today's
		// average.
		curve.SetInfo(x, y, current, average);
	}
    
    /**
     * 年曲线图
     * @param curve 曲线图
     * @param type 1 体重，2 脂肪率，3 去脂体重，4 骨骼，5 蛋白，6 水分，7 肌肉，8 内脏，9 BMI，10 BMR，11 AMR
     */
    public void yearCurve(CurveChartView curve, int type, UserRecord userNearRecord, List<UserRecord> userRecords){
    	// Same flow as recentlyCurve, but with twelve month slots and labels.
    	float current = 0;
        float average = 0;
        
        String[] y = new String[12];// 纵标记
        
        try {
            if (userNearRecord != null) {
	    		// 近一次
	            switch (type) {
				case 1:
					BigDecimal kg1 = new BigDecimal(userNearRecord.getWeight().getKgWeight());
					current = kg1.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 2:
					BigDecimal kg2 = new BigDecimal(userNearRecord.getFatPercent() / 10f);
					current = kg2.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 3:
					BigDecimal kg3 = new BigDecimal(userNearRecord.getLbm() / 10f);
					current = kg3.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 4:
					BigDecimal kg4 = new BigDecimal(userNearRecord.getBoneWeight() / 10f);
					current = kg4.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 5:
					BigDecimal kg5 = new BigDecimal(userNearRecord.getProteinWeight() / 10f);
					current = kg5.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 6:
					BigDecimal kg6 = new BigDecimal(userNearRecord.getMoistureWeight() / 10f);
					current = kg6.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 7:
					BigDecimal kg7 = new BigDecimal(userNearRecord.getMuscleWeight() / 10f);
					current = kg7.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 8:
					BigDecimal kg8 = new BigDecimal(userNearRecord.getVisceral() / 10f);
					current = kg8.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 9:
					current = userNearRecord.getBmi();
					break;
				case 10:
					current = userNearRecord.getBmr();
					break;
				case 11:
					current = userNearRecord.getAmr();
					break;
				}
	    		
	    		// 纵轴数据（按月）
		        for (UserRecord userRecord_Multi : userRecords) {
		        		        	
	            	// A months-between count of 0 gives i = 12 and slot 11, the current month's
	            	// column; a count of 3 gives slot 8.
	            	int i = 12 - SpecialCalendar.getBetweenMonthsForNow(userRecord_Multi.getSignDate());
	            	
	            	float f = -1;
		            
	        		switch (type) {
					case 1:
						BigDecimal kg1 = new BigDecimal(userRecord_Multi.getWeight().getKgWeight());
						f = kg1.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 2:
						BigDecimal kg2 = new BigDecimal(userRecord_Multi.getFatPercent() / 10f);
						f = kg2.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 3:
						BigDecimal kg3 = new BigDecimal(userRecord_Multi.getLbm() / 10f);
						f = kg3.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 4:
						BigDecimal kg4 = new BigDecimal(userRecord_Multi.getBoneWeight() / 10f);
						f = kg4.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 5:
						BigDecimal kg5 = new BigDecimal(userRecord_Multi.getProteinWeight() / 10f);
						f = kg5.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 6:
						BigDecimal kg6 = new BigDecimal(userRecord_Multi.getMoistureWeight() / 10f);
						f = kg6.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 7:
						BigDecimal kg7 = new BigDecimal(userRecord_Multi.getMuscleWeight() / 10f);
						f = kg7.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 8:
						BigDecimal kg8 = new BigDecimal(userRecord_Multi.getVisceral() / 10f);
						f = kg8.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 9:
						f = userRecord_Multi.getBmi();
						break;
					case 10:
						f = userRecord_Multi.getBmr();
						break;
					case 11:
						f = userRecord_Multi.getAmr();
						break;
					}
		            
		            // Rounding the one-decimal value again to two decimals leaves it as it was.
		            BigDecimal b_consume_energy_round_1 = new BigDecimal(f);
		            y[i - 1] = String.valueOf(b_consume_energy_round_1.setScale(2,
		                    BigDecimal.ROUND_HALF_UP).floatValue());
              
		        	
		        }
	        
	        float average_ = 0;
		        
		        // 平均
		        for (UserRecord userRecord_Avg : userAvgList) {
		        	
		        	float avg = -1;
		            
		    		switch (type) {
					case 1:
						BigDecimal avg1 = new BigDecimal(userRecord_Avg.getWeight().getKgWeight());
						avg = avg1.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 2:
						BigDecimal avg2 = new BigDecimal(userRecord_Avg.getFatPercent() / 10f);
						avg = avg2.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 3:
						BigDecimal avg3 = new BigDecimal(userRecord_Avg.getLbm() / 10f);
						avg = avg3.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 4:
						BigDecimal avg4 = new BigDecimal(userRecord_Avg.getBoneWeight() / 10f);
						avg = avg4.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 5:
						BigDecimal avg5 = new BigDecimal(userRecord_Avg.getProteinWeight() / 10f);
						avg = avg5.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 6:
						BigDecimal avg6 = new BigDecimal(userRecord_Avg.getMoistureWeight() / 10f);
						avg = avg6.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 7:
						BigDecimal avg7 = new BigDecimal(userRecord_Avg.getMuscleWeight() / 10f);
						avg = avg7.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 8:
						BigDecimal avg8 = new BigDecimal(userRecord_Avg.getVisceral() / 10f);
						avg = avg8.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 9:
						avg = userRecord_Avg.getBmi();
						break;
					case 10:
						avg = userRecord_Avg.getBmr();
						break;
					case 11:
						avg = userRecord_Avg.getAmr();
						break;
					}
		        	
		        	average_ += avg;
		        }
	
		        if (userAvgList.size() != 0) {
		        	// Same scaled average as in the other builders: sum * 100 cut to an int,
		        	// divided by count * 100, one decimal half-up.
		        	BigDecimal avg_1 = new BigDecimal((int) (average_ * 100));
	        		 BigDecimal avg_2 = new BigDecimal(userAvgList.size() * 100);
	        		 average = avg_1.divide(avg_2, 1, BigDecimal.ROUND_HALF_UP).floatValue();
		        }
	    	}
        } catch (ParseException e) {
			// On a ParseException from the month counter, the values filled so far stay, the
			// average stays 0, and the labels and chart are still drawn.
			e.printStackTrace();
		}
        
        String[] x = new String[12];// 横标记
        
        int f14 = 0;
        int f15 = 0;
        
        for (int i = 0; i < 12; i++) {
        	
        	Calendar calendarNow = Calendar.getInstance();// 现在日期
            Calendar calendarAll = Calendar.getInstance();
            // Slot i lies i - 11 months from now, so slot 11 is the current month and slot 0 is
            // eleven months back.
            calendarAll.add(Calendar.MONTH, i - 11);
            
            // Only slots 2, 5, 8 and 11 get labels, one every three months.
            if ((i + 1) % 3 == 0) {
				x[i] = String.valueOf(calendarAll.get(Calendar.MONTH) + 1);
				// With the current month 5, slot 2 is month 8 of last year and reads "<year>-8",
				// slot 5 reads "11", slot 8 is month 2 of this year and reads "<year>-2", and slot
				// 11 reads "5".
				if (calendarAll.get(Calendar.YEAR) != calendarNow.get(Calendar.YEAR)) {
					if (f14 == 0) {
						x[i] = calendarAll.get(Calendar.YEAR) + "-" + (calendarAll.get(Calendar.MONTH) + 1);
						f14 = 1;
					}
				} else {
					if (f15 == 0) {
						x[i] = calendarAll.get(Calendar.YEAR) + "-" + (calendarAll.get(Calendar.MONTH) + 1);
						f15 = 1;
					}
				}
			} else {
				x[i] = "";
			}

        }
        
        // Twelve labels and twelve values go to the chart, with the same latest and average values
        // as the other ranges.
        curve.SetInfo(x, y, current, average);
	}

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the visibility flags, which may have changed while the fragment was paused.
        curveShowLimit();
        // Because of the permission argument, only senders holding BroadCast.RECEIVER_PERMISSION
        // are delivered here; registration happens in onResume so user and unit changes are
        // handled only while the fragment is visible.
        activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), BroadCast.RECEIVER_PERMISSION, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        activity.unregisterReceiver(mGattUpdateReceiver);
    }
    
    // 手机接收数据
  	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
  		@Override
  		public void onReceive(Context context, Intent intent) {
  			final String action = intent.getAction();
  			// The two action strings must match those added in makeGattUpdateIntentFilter, since
  			// the filter decides which broadcasts arrive here at all.
  			if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)) {
  				// Rebinds the views, resets the chart heights, reloads the latest record and
  				// today's averages, and redraws the day range. The range lists already loaded are
  				// dropped.
  				init();// 切换用户
  			} else if ("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)) {
  				// A unit change takes the same path as a user change, so the latest record and
  				// today's averages are queried again before anything is redrawn.
  				init();// 单位切换
  			}
  		}
  	};

  	/**
  	 * Static, and builds a new filter on each call; onResume asks for a fresh one on every
  	 * registration.
  	 */
  	private static IntentFilter makeGattUpdateIntentFilter() {
  		final IntentFilter intentFilter = new IntentFilter();
  		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
  		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");
  		return intentFilter;
  	}

}
