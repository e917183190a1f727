/*
 * Draws a user's weight records as curves over a day, a seven-day, a 28-day or a twelve-month
 * window, on two swipeable pages. Page one plots the MyApp.RecordUnitKgLb value (typeMode 1) and
 * page two plots BMI (typeMode 2). init inflates both pages, loads the nearest record and the
 * averaging list once, and shows the day view. The four tab buttons then call hourCheck,
 * weekCheck, monthCheck or yearCheck, which query or reuse a per-day cached list and pass it to
 * hourCurve, recentlyCurve or yearCurve for each page; each of those ends in CompareView. A
 * receiver active between onResume and onPause clears the caches and reruns init when the user or
 * unit changes.
 */
package com.drarebex.health.fragment.WeightFragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drarebex.health.R;
import com.drarebex.health.TabActivity;
import com.drarebex.health.adapter.CurvePagerAdapter;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_RecordDAO;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.fragment.BaseFragment;
import com.drarebex.health.relative.CurveChartView;
import com.drarebex.health.relative.ZdyViewPaper;
import com.drarebex.health.service.BroadCast;
import com.drarebex.health.utils.MyMessageFormat;
import com.util.Calendar.SpecialCalendar;
import com.util.Unit.TransFormUnit;
import com.util.dip2px.DensityUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeightTabCurveFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "WeightTabCurveFragment";
	private View tabCurvetLayout;
	private User_RecordDAO user_RecordDAO = DAOFactory.getUserRecordDAOInstance();
	private CheckedTextView selOne ,selTwo ,curveDay, curveWeek, curveMonth,curveYear;
	private Activity activity;
	private View view1 ;
	private View view2 ;
	/**
	 * Each period keeps its record list plus the MyApp.defaultDF string of the day it was loaded;
	 * together they form a cache that stays valid for that calendar day only.
	 */
	private List<UserRecord> userHourRecordList;
	private String userHourRecordDay;
	private List<UserRecord> userWeekRecordList;
	private String userWeekRecordDay;
	private List<UserRecord> userMonthRecordList;
	private String userMonthRecordDay;
	private List<UserRecord> userYearRecordList;
	private String userYearRecordDay;
	/**
	 * Loaded in init for the current time and shared by every curve method: it supplies the
	 * reference value check_val, and when it is null the curve methods fill no data slots at all.
	 */
	private UserRecord userNearRecord;
	/**
	 * Also loaded once in init; every period computes avg_val from this same list, whatever window
	 * is selected.
	 */
	private List<UserRecord> userAvgList;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabCurvetLayout = inflater.inflate(R.layout.layout_weight_tab_curve_inland, container, false);
		// activity must be set before init runs, because init and curveView use it to inflate
		// pages and read the display width.
		activity = getActivity();
		init();
		return tabCurvetLayout;
	}

	/**
	 * Binds the tab views, builds the two chart pages, loads the shared records and draws the day
	 * view. It runs from onCreateView and again from the receiver, each time inflating fresh page
	 * views and setting a new adapter.
	 */
	private void init() {
		selOne = (CheckedTextView) tabCurvetLayout.findViewById(R.id.selOne);
		selTwo = (CheckedTextView) tabCurvetLayout.findViewById(R.id.selTwo);
		curveDay = (CheckedTextView) tabCurvetLayout.findViewById(R.id.curveDay);
		curveWeek = (CheckedTextView) tabCurvetLayout.findViewById(R.id.curveWeek);
		curveMonth = (CheckedTextView) tabCurvetLayout.findViewById(R.id.curveMonth);
		curveYear = (CheckedTextView) tabCurvetLayout.findViewById(R.id.curveYear);
		curveDay.setOnClickListener(this);
		curveWeek.setOnClickListener(this);
		curveMonth.setOnClickListener(this);
		curveYear.setOnClickListener(this);
		
		ZdyViewPaper viewPager = (ZdyViewPaper) tabCurvetLayout.findViewById(R.id.viewPager);
		// The cast requires the hosting activity to be a TabActivity; any other host throws
		// ClassCastException here.
		viewPager.setmMenu(((TabActivity) activity).getDragLayout());
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		LayoutInflater li =LayoutInflater.from(activity) ;
		view1 = li.inflate(R.layout.curve_view, null);
		view2 = li.inflate(R.layout.curve_view, null);
		
		// Both pages get their chart height fixed before they go into the adapter, so the first
		// layout already uses it.
		curveView(view1) ;
		curveView(view2) ;
		ArrayList<View> views = new ArrayList<View>();
		// 将要分页显示的View装入数组中
		views.add(view1);
		views.add(view2);
		
		// Page order matters: index 0 is view1 (typeMode 1) and index 1 is view2 (typeMode 2),
		// which MyOnPageChangeListener relies on when it checks position 1.
		CurvePagerAdapter pagerAdapter = new CurvePagerAdapter(views);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		selOne.setChecked(true);
		selTwo.setChecked(false);
		
		Calendar now = Calendar.getInstance();
		// Both queries use the moment init runs, so a day rollover refreshes the period lists
		// through their day check but not these two values until init runs again.
		userNearRecord = user_RecordDAO.queryNearByUserDate(activity, MyApp.mUser.getId(),MyApp.mDevice.getDeviceType(), now.getTime()) ;
		userAvgList = user_RecordDAO.queryByUserSignDate2(activity, now.getTime(), MyApp.mUser.getId(), MyApp.mDevice.getDeviceType()) ;
		
		Log.e(TAG,new Gson().toJson(userNearRecord));
		Log.e(TAG,new Gson().toJson(userAvgList));
		// The day tab is the default selection; it must run last because it needs view1, view2 and
		// both shared records in place.
		hourCheck() ;
	}

	/**
	 * Chart height is two thirds of the screen width less 10 dp, plus 5 dp; e.g. if dip2px turns
	 * 10 dp into 30 px and 5 dp into 15 px on a 1080 px screen: (1080-30)*4/6 = 700, plus 15 gives
	 * 715 px.
	 */
	private void curveView(View curveView) {
		CurveChartView curveChartView = (CurveChartView) curveView.findViewById(R.id.curve);
		ViewGroup.LayoutParams curveParams = curveChartView.getLayoutParams();
		curveParams.height = (activity.getWindowManager().getDefaultDisplay().getWidth() - DensityUtil.dip2px(activity, 10)) * 4/6 
				+ DensityUtil.dip2px(activity, 5);
		curveChartView.setLayoutParams(curveParams);
	}

	/**
	 * Selects the day tab and passes the same instant as both start and end of the DAO range; the
	 * two pages read one shared list, which hourCurve never modifies.
	 */
	public void hourCheck(){
		curveDay.setChecked(true);
		curveWeek.setChecked(false);
		curveMonth.setChecked(false);
		curveYear.setChecked(false);
		Calendar current = Calendar.getInstance();
		// The cached list is reused on later taps the same day. The receiver clears it so a user or
		// unit change triggers a new query.
		String today = MyApp.defaultDF.format(current.getTime());
		if(userHourRecordList==null || !today.equals(userHourRecordDay)) {
			userHourRecordList =user_RecordDAO.queryRecordDate(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(), current.getTime(), current.getTime()) ;
			userHourRecordDay = today;
		}
		hourCurve(view1,1,userNearRecord,userHourRecordList);
		hourCurve(view2,2,userNearRecord,userHourRecordList);
	
	}

	/**
	 * Fills one page with the hourly curve. It keeps the latest record per hour, writes each into
	 * the slot for its hour, computes the reference value, the average, min and max, and the
	 * change against yesterday, then hands these to CompareView.
	 */
	private void hourCurve(View view1,int typeMode,UserRecord userNearRecord,List<UserRecord> userHourList ) {
		List<UserRecord> hourUserRecords = new ArrayList<UserRecord>();
		CheckedTextView bmiUpAndDown = (CheckedTextView) view1.findViewById(R.id.upAndDown);
		CurveChartView curveChartView = (CurveChartView) view1.findViewById(R.id.curve);
		
		curveChartView.SetTypeMode(typeMode);
		TextView whFatMax = (TextView) view1.findViewById(R.id.max);
		TextView whFatCompare = (TextView) view1.findViewById(R.id.compare);
		TextView whFatMin = (TextView) view1.findViewById(R.id.min);
		TextView measureTimes = (TextView) view1.findViewById(R.id.measureTimes);
		// The measurement count is the raw list size, taken before the per-hour reduction below.
		measureTimes.setText(MyMessageFormat.myFormat(getString(R.string.measureTimes), userHourList.size(),1));
		
		// keep only the latest record of each hour
		Map<Integer, UserRecord> usermap = new HashMap<Integer, UserRecord>();
		// Because of the strict less-than, records with equal timestamps keep whichever came
		// first.
		UserRecord user;
		for(UserRecord userRecord:userHourList){
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(userRecord.getSignDate());
			user = usermap.get(calendar.get(Calendar.HOUR_OF_DAY));
			if(user == null){
				usermap.put(calendar.get(Calendar.HOUR_OF_DAY), userRecord);
			}else{
				if(user.getSignDate().getTime()<userRecord.getSignDate().getTime())
					usermap.put(calendar.get(Calendar.HOUR_OF_DAY), userRecord);
			}
		}
		// HashMap order is arbitrary, which is harmless because each record is later placed by its
		// own hour rather than by list position.
		for(Integer key:usermap.keySet()){
			hourUserRecords.add(usermap.get(key));
		}
		// check_val and avg_val stay 0 when there is no nearest record; fat_val holds the most
		// recent computed value.
		float check_val =0.0f,avg_val=0.0f;
		float fat_val = -1;
		// 25 slots while HOUR_OF_DAY gives 0 to 23, so slot 24 is never filled by data; the length
		// matches the 25 x-axis labels.
		String[] hourFat = new String[25];
		switch(typeMode){
		case 1:
			if(userNearRecord!=null)
				check_val = new BigDecimal(MyApp.RecordUnitKgLb(userNearRecord)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
			break;
		case 2:
			if(userNearRecord!=null)
				check_val = userNearRecord.getBmi();
			break;
		default:
		}
		// With no nearest record nothing is plotted, avg_val stays 0 and min/max remain at the -1
		// sentinel, which CompareView shows as "- -".
		if(userNearRecord!=null){
			for(UserRecord object:hourUserRecords){
				switch(typeMode){
				case 1:
					fat_val = new BigDecimal(MyApp.RecordUnitKgLb(object)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 2:
					fat_val = object.getBmi();
					break;
				default:
					fat_val = -1;
				}
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(object.getSignDate());
				// A record signed at 07:45 lands in slot 7.
				hourFat[calendar.get(Calendar.HOUR_OF_DAY)] = String.valueOf(fat_val) ;
			}
			// times holds the previous record's timeHour string, so only records whose string
			// differs from the one just before are counted; the first record always differs from
			// the empty start value. For strings 08, 08, 09 the sum is 2.
			String times = "";
			int sum = 0;
			float count = 0;
			
			// average over the first record of each distinct hour
			for(UserRecord object: userAvgList){
				if(!times.equals(MyApp.timeHour.format(object.getSignDate()))){
					Log.i("日期", MyApp.timeHour.format(object.getSignDate())+"");
					Log.i("日期", "体重"+userAvgList.get(0).getWeight().getKgWeight()+"");
					sum++;
					switch(typeMode){
					case 1:
						fat_val = new BigDecimal(MyApp.RecordUnitKgLb(object)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 2:
						fat_val = object.getBmi();
						break;
					default:
						fat_val = -1;
					}
					count += fat_val;
				}
				times = MyApp.timeHour.format(object.getSignDate()) ;


			}
			// count*100 is truncated to an int before dividing by sum*100 at one decimal, half up;
			// e.g. values 70.0 and 71.5 give 14150/200 = 70.75, shown as 70.8. sum is at least 1
			// whenever the list is non-empty.
			if(userAvgList.size()!=0)
				avg_val = new BigDecimal((int) (count*100)).divide(new BigDecimal(sum*100),1,BigDecimal.ROUND_HALF_UP).floatValue(); 
		}
		
		// time1 labels slots 0 and 24, time2 labels slot 12, and every other slot is blank.
		String[] xRawData = {activity.getString(R.string.time1),"","","","","","","","","","","",activity.getString(R.string.time2),"","","","","","","","","","","",activity.getString(R.string.time1)};		       
		curveChartView.SetInfo(xRawData,hourFat,check_val,avg_val);
		// -1 marks "no value yet" for both bounds; empty slots are skipped, so with no data both
		// stay -1.
		float min = -1, max =-1;
		for(int i = 0; i<hourFat.length;i++){
			if(hourFat[i]==null) continue;
			if(min>Float.valueOf(hourFat[i]) || min ==-1)
				min = Float.valueOf(hourFat[i]);
			if(max<Float.valueOf(hourFat[i]) || max ==-1)
				max = Float.valueOf(hourFat[i]);
		}
		float up = 0;
		Calendar currentDay = Calendar.getInstance();
		// The change is today's record from queryNearByUserDay minus the nearest record one day
		// earlier; if either is null, up stays 0. E.g. 70.4 minus 71.0 gives -0.6.
		UserRecord todayUsser = user_RecordDAO.queryNearByUserDay (activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(), currentDay.getTime()) ;
		currentDay.add(Calendar.DATE, -1);
		UserRecord yesterdayUsser = user_RecordDAO.queryNearByUserDate (activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(), currentDay.getTime()) ;
		if(todayUsser!=null&&yesterdayUsser!=null){
			switch(typeMode){
			case 1:
				up = new BigDecimal(MyApp.RecordUnitKgLb(todayUsser)-MyApp.RecordUnitKgLb(yesterdayUsser)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 2:
				up = new BigDecimal(todayUsser.getBmi()-yesterdayUsser.getBmi()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			
			}
		}

		CompareView(whFatMax, whFatMin, whFatCompare,bmiUpAndDown,max,min,up,typeMode);
		
	}
	/**
	 * Writes max, min and the size of the change into the text fields and sets the arrow from the
	 * sign of num; typeMode 1 formats by MyApp.selectWeightUnit, typeMode 2 always prints plain
	 * numbers.
	 */
	private void CompareView(TextView max,TextView min,TextView compare,CheckedTextView upAndDown,float mMax,float mMin,float num,int typeMode){
		String min_val = null ;
		String max_val =null ;
		String compare_val =null ;
		String[] maxArray,minArray,nearArray;
		switch(typeMode){
		case 1:
			// Unit 2 uses TransFormUnit.lbTostlb and joins its two parts with a colon; unit 1 and
			// any other value print the float directly.
			switch(MyApp.selectWeightUnit){
			case 1:
				max_val = mMax==-1?"- -":""+mMax;
				min_val = mMin==-1?"- -":""+mMin;
				compare_val = ""+Math.abs(num);
				break;
			case 2:
				
				// lbTostlb runs even for the -1 sentinel, but the ternary then discards its result
				// in favour of "- -".
				maxArray = TransFormUnit.lbTostlb(mMax);
				max_val = mMax==-1?"- -":maxArray[0]+":"+maxArray[1];
				minArray= TransFormUnit.lbTostlb(mMin);
				min_val = mMin==-1?"- -":minArray[0]+":"+minArray[1];
				nearArray= TransFormUnit.lbTostlb(Math.abs(num));
				compare_val =nearArray[0]+":"+nearArray[1];
				
				break;
			default:
				max_val = mMax==-1?"- -":""+mMax;
				min_val = mMin==-1?"- -":""+mMin;
				compare_val = ""+Math.abs(num);
				break;
			}
			break;
		case 2:
			max_val = mMax==-1?"- -":""+mMax;
			min_val = mMin==-1?"- -":""+mMin;
			compare_val = ""+Math.abs(num);
			break;

		}
		max.setText(max_val);
		min.setText(min_val);
		compare.setText(compare_val);
		// The text shows the absolute change, and the checked state carries its direction: checked
		// means up, unchecked means down.
		if(num>0){
			
			upAndDown.setChecked(true);
			upAndDown.setVisibility(View.VISIBLE);
		}else if(num<0) {
			upAndDown.setChecked(false);
			upAndDown.setVisibility(View.VISIBLE);
		}else{
			// A zero change, which includes the case where a record was missing, replaces the
			// number with "- -" and hides the arrow.
			compare.setText("- -");
			upAndDown.setVisibility(View.GONE);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered with a permission, so only senders holding
		// BroadCast.RECEIVER_PERMISSION reach it, and only while this fragment is resumed.
		activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), BroadCast.RECEIVER_PERMISSION, null);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Matches the registration in onResume; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		activity.unregisterReceiver(mGattUpdateReceiver);
	}
	// Reloads the curves when the selected user or the weight unit changes.
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)) {
				userHourRecordList = null;
				userMonthRecordList = null;
				userYearRecordList = null;
				userWeekRecordList = null;
				init();
			} else if ("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)) {
				userHourRecordList = null;
				userMonthRecordList = null;
				userYearRecordList = null;
				userWeekRecordList = null;
				init();
			}
		}
	};

	/**
	 * One filter carries both actions the receiver handles.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");
		return intentFilter;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.curveDay:
			hourCheck();
			break;
		case R.id.curveWeek:
			weekCheck();
			break;
		case R.id.curveMonth:
			monthCheck();
			break;
		case R.id.curveYear:
			// yearCheck declares ParseException, so the year tab needs this catch; the exception
			// is only printed.
			try {
				yearCheck();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Going six days back gives seven days including today, matching the 7 slots that
	 * recentlyCurve is given.
	 */
	public void weekCheck() {
		curveDay.setChecked(false);
		curveWeek.setChecked(true);
		curveMonth.setChecked(false);
		curveYear.setChecked(false);
		Calendar current = Calendar.getInstance();
		Calendar earliest = Calendar.getInstance();
		earliest.add(Calendar.DAY_OF_MONTH, -6);
		String today = MyApp.defaultDF.format(current.getTime());
		if(userWeekRecordList ==null || !today.equals(userWeekRecordDay)) {
			// Same per-day cache rule as hourCheck: requery only when the list was cleared or was
			// loaded on another day.
			userWeekRecordList = user_RecordDAO.queryRecordDate (activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(), earliest.getTime(),current.getTime()) ;
			userWeekRecordDay = today;
		}
		recentlyCurve(view1,7,1,userNearRecord,userWeekRecordList);
		recentlyCurve(view2,7,2,userNearRecord,userWeekRecordList);
	}

	public void monthCheck() {
		curveDay.setChecked(false);
		curveWeek.setChecked(false);
		curveMonth.setChecked(true);
		curveYear.setChecked(false);
		Calendar current = Calendar.getInstance();
		Calendar earliest = Calendar.getInstance();
		// The query reaches 28 days back while recentlyCurve is given 31 slots, so the oldest
		// slots can only be filled if the offsets returned reach that far.
		earliest.add(Calendar.DAY_OF_MONTH, -28);
		String today = MyApp.defaultDF.format(current.getTime());
		if(userMonthRecordList==null || !today.equals(userMonthRecordDay)) {
			userMonthRecordList = user_RecordDAO.queryRecordDate (activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(), earliest.getTime(),current.getTime()) ;
			userMonthRecordDay = today;
		}
		recentlyCurve(view1,31,1,userNearRecord,userMonthRecordList);
		recentlyCurve(view2,31,2,userNearRecord,userMonthRecordList);
	}

	/**
	 * Starts the range at midnight on the first day of the month eleven months back, so the query
	 * covers the current month and the eleven before it; milliseconds are not reset.
	 */
	public void yearCheck() throws ParseException {
		curveDay.setChecked(false);
		curveWeek.setChecked(false);
		curveMonth.setChecked(false);
		curveYear.setChecked(true);
		Calendar current = Calendar.getInstance();
		Calendar earliest = Calendar.getInstance();
		earliest.add(Calendar.MONTH, -11);
		earliest.set(Calendar.DAY_OF_MONTH, 1);
		earliest.set(Calendar.HOUR_OF_DAY, 0);
		earliest.set(Calendar.MINUTE, 0);
		earliest.set(Calendar.SECOND, 0);
		String today = MyApp.defaultDF.format(current.getTime());
		if(userYearRecordList ==null || !today.equals(userYearRecordDay)) {
			userYearRecordList = user_RecordDAO.queryRecordDate (activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(), earliest.getTime(),current.getTime()) ;
			userYearRecordDay = today;
		}
		yearCurve(view1,365,1,userNearRecord,userYearRecordList);
		yearCurve(view2,365,2,userNearRecord,userYearRecordList);
	}
	/**
	 * Fills one page with the twelve-month curve. It keeps the latest record per calendar month,
	 * places each by its month distance from now, labels every third month, and computes min, max
	 * and the change over the window.
	 */
	public void yearCurve(View view, int size, int typeMode, UserRecord userNearRecord, List<UserRecord> userRecordList) {
		List<UserRecord> yearUserRecords = new ArrayList<UserRecord>();
		CheckedTextView bmiUpAndDown = (CheckedTextView) view.findViewById(R.id.upAndDown);
		CurveChartView curveChartView = (CurveChartView) view.findViewById(R.id.curve);
		curveChartView.SetTypeMode(typeMode);
		TextView whFatMax = (TextView) view.findViewById(R.id.max);
		TextView whFatCompare = (TextView) view.findViewById(R.id.compare);
		TextView whFatMin = (TextView) view.findViewById(R.id.min);
		TextView measureTimes = (TextView) view.findViewById(R.id.measureTimes);
		measureTimes.setText(MyMessageFormat.myFormat(getString(R.string.measureTimes), userRecordList.size(),size));
		
		// keep only the latest record of each month
		Map<Integer, UserRecord> usermap = new HashMap<Integer, UserRecord>();
		UserRecord user;
		for(UserRecord userRecord:userRecordList){
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(userRecord.getSignDate());
			// Keyed by Calendar.MONTH (0 to 11); over yearCheck's twelve-month window each month
			// number occurs once, so keys do not mix years.
			user = usermap.get(calendar.get(Calendar.MONTH));
			if(user == null){
				usermap.put(calendar.get(Calendar.MONTH), userRecord);
			}else{
				if(user.getSignDate().getTime()<userRecord.getSignDate().getTime())
					usermap.put(calendar.get(Calendar.MONTH), userRecord);
			}
		}
		for(Integer key:usermap.keySet()){
			yearUserRecords.add(usermap.get(key));
		}
		float check_val = 0.0f,avg_val=0.0f;
		float whFat_val = -1;
		String[] hourFat = new String[12];
	
		switch(typeMode){
		case 1:
			if(userNearRecord!=null)
				check_val = new BigDecimal(MyApp.RecordUnitKgLb(userNearRecord)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
			break;
		case 2:
			if(userNearRecord!=null)
				check_val = userNearRecord.getBmi();
			break;
		default:
		}
		if(userNearRecord!=null)
		try {
			for(UserRecord object: yearUserRecords){
				// num counts months back from now, and slot 11-num puts the current month (num 0)
				// in the last slot.
				int num = SpecialCalendar.getBetweenMonthsForNow(object.getSignDate()) ;
				switch(typeMode){
				case 1:
					whFat_val = new BigDecimal(MyApp.RecordUnitKgLb(object)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 2:
					whFat_val = object.getBmi();
					break;
				default:
					whFat_val = -1;
				}
				
				// Values are rounded again to two decimals before being stored; typeMode 1 values
				// were already rounded to one.
				hourFat[12-num-1] = String.valueOf(new BigDecimal(whFat_val).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() );
			}
			String times = "";
			int sum = 0;
			float count = 0;
			
			for(UserRecord object: userAvgList){
				if(!times.equals(MyApp.timeHour.format(object.getSignDate()))){
					Log.i("日期", MyApp.timeHour.format(object.getSignDate())+"");
					Log.i("日期", "体重"+userAvgList.get(0).getWeight().getKgWeight()+"");
					sum++;
					
					switch(typeMode){
					case 1:
						whFat_val = new BigDecimal(MyApp.RecordUnitKgLb(object)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 2:
						whFat_val = object.getBmi();
						break;
					default:
						whFat_val = -1;
					}
					count += whFat_val;
				}
				times = MyApp.timeHour.format(object.getSignDate()) ;


			}
			if(userAvgList.size()!=0)
				avg_val = new BigDecimal((int) (count*100)).divide(new BigDecimal(sum*100),1,BigDecimal.ROUND_HALF_UP).floatValue();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String[] xNumber =  new String[12];
	
		// Slots 2, 5, 8 and 11 get labels, slot 11 being the current month. The first labelled
		// month in the previous year and the first in the current year show year-month, the rest
		// only the month. With June as the current month: September (year-month), December (12),
		// March (year-month), June (6).
		for (int i = 0,j=0,k=0;i< 12;i++) {
			Calendar current = Calendar.getInstance();
			Calendar earliest = Calendar.getInstance();
			earliest.add(Calendar.MONTH, i-11);
			if((i+1)%3 ==0 ){
				xNumber[i] = String.valueOf(earliest.get(Calendar.MONTH)+1);
				if(earliest.get(Calendar.YEAR) != current.get(Calendar.YEAR)){
					if(j==0){
						xNumber[i] = (earliest.get(Calendar.YEAR))+"-"+(earliest.get(Calendar.MONTH)+1);
					j=1;
					}
				}else{
					if(k==0){
						xNumber[i] =( earliest.get(Calendar.YEAR))+"-"+(earliest.get(Calendar.MONTH)+1);
						k=1;
					}
				}
			}else{
				xNumber[i] = "";
			}
		}
		
		curveChartView.SetInfo(xNumber,hourFat,check_val,avg_val);	
		float min = -1, max =-1;
		for(int i = 0; i<hourFat.length;i++){
			if(hourFat[i]==null) continue;
			if(min>Float.valueOf(hourFat[i]) || min ==-1)
				min = Float.valueOf(hourFat[i]);
			if(max<Float.valueOf(hourFat[i]) || max ==-1)
				max = Float.valueOf(hourFat[i]);
		}
		float up = 0;
		Calendar currentDay = Calendar.getInstance();
		Calendar earliestDay = Calendar.getInstance();
		earliestDay.add(Calendar.MONTH, -11);
		// The change is the nearest record within the last eleven months minus the nearest record
		// at the point eleven months back; if either is missing, up stays 0.
		UserRecord todayUsser = user_RecordDAO.queryNearByUserDate (activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(), earliestDay.getTime(),currentDay.getTime()) ;
		currentDay.add(Calendar.MONTH, -11);
		UserRecord yesterdayUsser = user_RecordDAO.queryNearByUserDate (activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(), currentDay.getTime()) ;
		if(todayUsser!=null&&yesterdayUsser!=null){
			switch(typeMode){
			case 1:
				double test = MyApp.RecordUnitKgLb(todayUsser)-MyApp.RecordUnitKgLb(yesterdayUsser);
				up = new BigDecimal(test).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 2:
				up = new BigDecimal(todayUsser.getBmi()-yesterdayUsser.getBmi()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			}
		}

		CompareView(whFatMax, whFatMin, whFatCompare,bmiUpAndDown,max,min,up,typeMode);
	}
	/**
	 * Fills one page with a day-by-day curve of size slots; weekCheck calls it with 7 and
	 * monthCheck with 31. It keeps the latest record per day, places each by its day distance from
	 * now, and computes labels, min, max and the change over size days.
	 */
	private void recentlyCurve(View view,int size,int typeMode,UserRecord userNearRecord,List<UserRecord> userRecordList) {
		List<UserRecord> yearUserRecords = new ArrayList<UserRecord>();
		CheckedTextView bmiUpAndDown = (CheckedTextView) view.findViewById(R.id.upAndDown);
		CurveChartView curveChartView = (CurveChartView) view.findViewById(R.id.curve);
		curveChartView.SetTypeMode(typeMode);
		TextView whFatMax = (TextView) view.findViewById(R.id.max);
		TextView whFatCompare = (TextView) view.findViewById(R.id.compare);
		TextView whFatMin = (TextView) view.findViewById(R.id.min);
		TextView measureTimes = (TextView) view.findViewById(R.id.measureTimes);
		measureTimes.setText(MyMessageFormat.myFormat(getString(R.string.measureTimes), userRecordList.size(),size));
		
		// keep only the latest record of each day
		Map<String, UserRecord> usermap = new HashMap<String, UserRecord>();
		UserRecord user;
		for(UserRecord userRecord:userRecordList){
			user = usermap.get(MyApp.defaultDF.format(userRecord.getSignDate()));
			if(user == null){
				usermap.put(MyApp.defaultDF.format(userRecord.getSignDate()), userRecord);
			}else{
				if(user.getSignDate().getTime()<userRecord.getSignDate().getTime())
					usermap.put(MyApp.defaultDF.format(userRecord.getSignDate()), userRecord);
			}
		}
		for(String key:usermap.keySet()){
			yearUserRecords.add(usermap.get(key));
		}
		float check_val = 0.0f,avg_val=0.0f;
		float whFat_val = -1;
		String[] dayFat = new String[size];
	
		switch(typeMode){
			case 1:
				if(userNearRecord!=null)
					check_val = new BigDecimal(MyApp.RecordUnitKgLb(userNearRecord)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 2:
				if(userNearRecord!=null)
					check_val = userNearRecord.getBmi();
				break;
			default:
		}
		if(userNearRecord!=null)
		try {
			for(UserRecord object: yearUserRecords){
				// num counts days back from now; slot size-num-1 puts today (num 0) in the last
				// slot.
				int num = SpecialCalendar.getBetweenDaysForNow(object.getSignDate()) ;
				switch(typeMode){
				case 1:
					whFat_val = new BigDecimal(MyApp.RecordUnitKgLb(object)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue(); 
					break;
				case 2:
					whFat_val = object.getBmi();
					break;
				default:
					whFat_val = -1;
				}
				dayFat[size-num-1] =String.valueOf(new BigDecimal (whFat_val).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()) ;
			}
			String times = "";
			int sum = 0;
			float count = 0;
			
			for(UserRecord object: userAvgList){
				if(!times.equals(MyApp.timeHour.format(object.getSignDate()))){
					Log.i("日期", MyApp.timeHour.format(object.getSignDate())+"");
					Log.i("日期", "体重"+userAvgList.get(0).getWeight().getKgWeight()+"");
					sum++;
					switch(typeMode){
					case 1:
						whFat_val = new BigDecimal(MyApp.RecordUnitKgLb(object)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 2:
						whFat_val = object.getBmi();
						break;
					default:
						whFat_val = -1;
					}
					count += whFat_val;
				}
				 times = MyApp.timeHour.format(object.getSignDate()) ;


			}
			if(userAvgList.size()!=0)
				avg_val = new BigDecimal((int) (count*100)).divide(new BigDecimal(sum*100),1,BigDecimal.ROUND_HALF_UP).floatValue(); 	
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		
		String[] weekly =  new String[size];
		int isPrev = 0,isNow = 0;
		// Slot i is i-(size-1) days from today. With size 7 every slot is labelled, and for size
		// 31 slots 0, 7, 14, 21 and 28 are. The first labelled day in an earlier month and the
		// first in the current month show month-day. On the 3rd with size 7: slot 0 shows
		// month-day, slots 1 to 3 show the day only, slot 4 shows month-1, then 2 and 3.
		for(int i = 0;i<size;i++){
			Calendar current = Calendar.getInstance();
			Calendar earliest = Calendar.getInstance();
			earliest.add(Calendar.DAY_OF_MONTH, i-(size-1));
			if(i%7==0 || size==7){
				weekly[i] = String.valueOf(earliest.get(Calendar.DAY_OF_MONTH));
				if(earliest.get(Calendar.MONTH)!= current.get(Calendar.MONTH)){
					if(isPrev==0){
						weekly[i] = (earliest.get(Calendar.MONTH)+1)+"-"+earliest.get(Calendar.DAY_OF_MONTH) ;
					isPrev=1;
					}
				}else{
					if(isNow==0){
						weekly[i] =( earliest.get(Calendar.MONTH)+1)+"-"+earliest.get(Calendar.DAY_OF_MONTH) ;
						isNow=1;
					}
				}
			}else{
				weekly[i] = "";
			}
		}
		curveChartView.SetInfo(weekly,dayFat,check_val,avg_val);
		float min = -1, max =-1;
		for(int i = 0; i<dayFat.length;i++){
			if(dayFat[i]==null) continue;
			if(min>Float.valueOf(dayFat[i]) || min ==-1)
				min = Float.valueOf(dayFat[i]);
			if(max<Float.valueOf(dayFat[i]) || max ==-1)
				max = Float.valueOf(dayFat[i]);
		}
		float up = 0;
		Calendar currentDay = Calendar.getInstance();
		Calendar earliestDay = Calendar.getInstance();
		// The change compares the nearest record in the last size days with the nearest record
		// size days ago; if either is missing, up stays 0.
		earliestDay.add(Calendar.DAY_OF_MONTH, -size);
		UserRecord todayUsser = user_RecordDAO.queryNearByUserDate (activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(), earliestDay.getTime(),currentDay.getTime()) ;
		currentDay.add(Calendar.DAY_OF_MONTH, -size);
		UserRecord yesterdayUsser = user_RecordDAO.queryNearByUserDate (activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(), currentDay.getTime()) ;
		if(todayUsser!=null&&yesterdayUsser!=null){
		switch(typeMode){
		case 1:
			double test = MyApp.RecordUnitKgLb(todayUsser)-MyApp.RecordUnitKgLb(yesterdayUsser);
			up = new BigDecimal(test).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
			break;
		case 2:
			up = new BigDecimal(todayUsser.getBmi()-yesterdayUsser.getBmi()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
			break;
		}}
		CompareView(whFatMax, whFatMin, whFatCompare,bmiUpAndDown,max,min,up,typeMode);
	}
	/**
	 * Keeps the two page indicators in step with the visible page.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		public void onPageScrollStateChanged(int state) {
		}
		
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
			// Position 1 is the BMI page; any other position marks the first indicator.
			if(position!=1){
				selOne.setChecked(true);
				selTwo.setChecked(false);
			}else{
				selOne.setChecked(false);
				selTwo.setChecked(true);
			}
		}
	}
}
