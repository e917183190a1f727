/*
 * Draws measurement curves (weight, BMI, fat and other percentages, BMR, AMR, heart rate) for the
 * current user and device, by hour of day, by day over the last 7 or 31 days, and by month over
 * the last 12 months. init finds the views, sizes the twelve chart views, queries the record
 * nearest to now plus that day's records, clears the cached period lists and redraws the checked
 * period. Each xxxCheck method loads its period list through the record DAO at most once per
 * formatted day, then calls a curve builder once per chart with a metric type from 1 to 12. The
 * builder turns records into per-slot value strings, a current value and an average, and passes
 * them with axis labels to SetInfo. A broadcast receiver, registered between onResume and onPause,
 * reruns init when a select-user or unit-change action arrives.
 */
package com.drarebex.health.fragment.HeartFatWeightFragment.Foreign;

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
 * Holds the twelve chart views and one cached record list per period. init and the xxxCheck
 * methods fill the fields. All of them are reached from lifecycle calls, click callbacks and a
 * receiver registered without a handler, so they run on the main thread.
 */
public class HeartFatWeightTabCurveFragment extends BaseFragment implements View.OnClickListener {

	private final static String TAG = HeartFatWeightTabCurveFragment.class
			.getSimpleName();

	/**
	 * The four period buttons act as one group: onClick leaves exactly one of them checked, and
	 * init reads their checked state to pick the period it redraws.
	 */
	private CheckedTextView curveDay; // 日曲线
	private CheckedTextView curveWeek; // 周曲线
	private CheckedTextView curveMonth; // 月曲线
	private CheckedTextView curveYear; // 年曲线
	/**
	 * Chart N is drawn by passing type N to a curve builder, read through these getters: 1 weight,
	 * 2 BMI, 3 lbm, 4 fat, 5 protein, 6 moisture, 7 muscle, 8 visceral, 9 bone, 10 BMR, 11 AMR, 12
	 * heart rate.
	 */
	private CurveChartView curve1, curve2, curve3, curve4, curve5, curve6,
			curve7, curve8, curve9, curve10, curve11, curve12;

	/**
	 * Supplies the current value shown on every chart. When it is null, every builder skips all
	 * data work and passes null slots and zero current and average values, but still passes its
	 * axis labels.
	 */
	private UserRecord userNearRecord; // 最接近时间数据
	/**
	 * Feeds the average in every builder whatever period is shown, so the average always comes
	 * from the records for the moment init ran, not from the week, month or year list.
	 */
	private List<UserRecord> userAvgList; // 最接近时间同一天的数据
	private List<UserRecord> userHourRecordList; // 时曲线数据
	/**
	 * Formatted day on which userHourRecordList was loaded. When today's formatted date differs,
	 * the next hourCheck reloads the list. The week, month and year Day fields work the same way
	 * for their lists.
	 */
	private String userHourRecordDay;
	private List<UserRecord> userWeekRecordList; // 周曲线数据
	private String userWeekRecordDay;
	private List<UserRecord> userMonthRecordList; // 月曲线数据
	private String userMonthRecordDay;
	private List<UserRecord> userYearRecordList; // 年曲线数据
	private String userYearRecordDay;
	private View tabCurvetLayout;
	private Activity activity;
	/**
	 * Every query below goes through this DAO and is keyed by MyApp.mUser's id and MyApp.mDevice's
	 * type, so both must be set before init runs.
	 */
	private User_RecordDAO user_RecordDAO = DAOFactory
			.getUserRecordDAOInstance(); // 测量记录操作对象
	/**
	 * Returns the layout only after init has queried the data and drawn the charts, so all data
	 * work happens synchronously during view creation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with attachToRoot false, because the fragment manager attaches the returned
		// view to the container itself.
		tabCurvetLayout = inflater.inflate(
				R.layout.fragment_heart_fat_weight_tab_curve_foreign, container, false);
		// activity is cached before init because init and the builders use it for the display
		// width, the DAO queries and string resources, and onResume and onPause register the
		// receiver through it.
		activity = getActivity();
		init();
		return tabCurvetLayout;
	}

	/**
	 * Also the refresh path for the receiver, so it must tolerate repeated runs: it finds the
	 * views again, sets listeners and sizes again, and resets the caches every time.
	 */
	private void init() {
		/* 组件初始化 */
		curveDay = (CheckedTextView) tabCurvetLayout.findViewById(R.id.curveDay);
		curveWeek = (CheckedTextView) tabCurvetLayout.findViewById(R.id.curveWeek);
		curveMonth = (CheckedTextView) tabCurvetLayout.findViewById(R.id.curveMonth);
		curveYear = (CheckedTextView) tabCurvetLayout.findViewById(R.id.curveYear);
		// 按钮监听
		curveDay.setOnClickListener(this);
		curveWeek.setOnClickListener(this);
		curveMonth.setOnClickListener(this);
		curveYear.setOnClickListener(this);
		// 控件初始化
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
		curve12 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve12);

		// ===设置曲线大小===//
		ViewGroup.LayoutParams layoutParam = curve1.getLayoutParams();
		// Integer arithmetic, multiplying before dividing. If the display width were 1080 and
		// dip2px returned 21 and 15, the height would be (1080 - 21) * 4 / 6 = 4236 / 6 = 706,
		// plus 15, giving 721 pixels.
		layoutParam.height = ((activity.getWindowManager().getDefaultDisplay()
				.getWidth() - DensityUtil.dip2px(activity, 7)) * 4 / 6 + DensityUtil
				.dip2px(activity, 5));

        // The same LayoutParams object, taken from curve1, goes to all twelve charts, so they
        // share one height, and a later change through any of them reaches all of them.
        curve1.setLayoutParams(layoutParam);
        curve2.setLayoutParams(layoutParam);
        curve3.setLayoutParams(layoutParam);
        curve4.setLayoutParams(layoutParam);
        curve5.setLayoutParams(layoutParam);
        curve6.setLayoutParams(layoutParam);
        curve7.setLayoutParams(layoutParam);
        curve8.setLayoutParams(layoutParam);
        curve9.setLayoutParams(layoutParam);
        curve10.setLayoutParams(layoutParam);
        curve11.setLayoutParams(layoutParam);
        curve12.setLayoutParams(layoutParam);

        // Visibility is applied before any data is drawn. onResume applies it again, so flags
        // changed elsewhere take effect when the fragment returns.
        curveShowLimit();
        // 获取当前时间最接近时间的数据记录
        Calendar cal = Calendar.getInstance();// 测量时间
        // 根据签名和时间查询时间最接近的数据
        userNearRecord = user_RecordDAO.queryNearByUserDate(activity,
                // 用户签名
                MyApp.mUser.getId(),
                // 设备类型
                MyApp.mDevice.getDeviceType(),
                // 时间
                cal.getTime());
        // 取出那一天全部的数据
		userAvgList = user_RecordDAO.queryByUserSignDate2(activity,
				// 时间
				cal.getTime(),
				// 用户签名
				MyApp.mUser.getId(),
				// 设备类型
				MyApp.mDevice.getDeviceType());
		// 清空缓存的曲线数据，切换用户后重新查询
		userHourRecordList = null;
		// A null list fails the cache test in each xxxCheck even when the stored day still
		// matches, so the next draw of every period queries again.
		userWeekRecordList = null;
		userMonthRecordList = null;
		userYearRecordList = null;
		// init ends by drawing the period whose button is checked, the day view otherwise.
		if (curveWeek.isChecked()) {
			// The near record and the day list are already refreshed at this point, so the chosen
			// period is drawn against the new data.
			weekCheck();
		} else if (curveMonth.isChecked()) {
			monthCheck();
		} else if (curveYear.isChecked()) {
			yearCheck();
		} else {
			hourCheck(); // 时曲线运行
		}
	}

	/**
	 * 参数都进行设置，是否显示
	 */
	private void curveShowLimit() {
		// Curves 3, 5 and 8 have no flag here, so their visibility stays whatever the layout or
		// earlier code set.
		curve1.setVisibility(MyApp.weightCurve ? View.VISIBLE : View.GONE);
		curve2.setVisibility(MyApp.bmiCurve ? View.VISIBLE : View.GONE);
		curve4.setVisibility(MyApp.fatCurve ? View.VISIBLE : View.GONE);
		curve6.setVisibility(MyApp.moistureCurve ? View.VISIBLE : View.GONE);
		curve7.setVisibility(MyApp.muscleCurve ? View.VISIBLE : View.GONE);
		curve9.setVisibility(MyApp.boneCurve ? View.VISIBLE : View.GONE);
		curve10.setVisibility(MyApp.bmrCurve ? View.VISIBLE : View.GONE);
		curve11.setVisibility(MyApp.amrCurve ? View.VISIBLE : View.GONE);
		curve12.setVisibility(MyApp.heartCurve ? View.VISIBLE : View.GONE);
	}

	/**
	 * 选择按钮事件处理
	 */
	@Override
	public void onClick(View v) {
		// Each branch checks its own button and unchecks the other three before drawing, which
		// keeps init's checked-state test down to one selected period.
		switch (v.getId()) {
		case R.id.curveDay: // 日曲线
			curveDay.setChecked(true); // 按钮
			curveWeek.setChecked(false);
			curveMonth.setChecked(false);
			curveYear.setChecked(false);

			hourCheck(); // 时曲线
			break;
		case R.id.curveWeek: // 周曲线
			curveDay.setChecked(false);
			curveWeek.setChecked(true);
			curveMonth.setChecked(false);
			curveYear.setChecked(false);
			weekCheck();
			break;
		case R.id.curveMonth: // 月选线
			curveDay.setChecked(false);
			curveWeek.setChecked(false);
			curveMonth.setChecked(true);
			curveYear.setChecked(false);
			monthCheck();
			break;
		case R.id.curveYear: // 年选线
			curveDay.setChecked(false);
			curveWeek.setChecked(false);
			curveMonth.setChecked(false);
			curveYear.setChecked(true);
			yearCheck();
			break;
		default:
			break;
		}
	}// ====onClick====

	/**
	 * 时曲线处理
	 */
	public void hourCheck() {
		// One Calendar serves both as the day key and as the query time, so the two cannot
		// disagree across midnight.
		Calendar cal = Calendar.getInstance();// 测量时间
		String today = MyApp.defaultDF.format(cal.getTime());
		// 获取全部record数据
		if (userHourRecordList == null || !today.equals(userHourRecordDay)) {
			// Loaded only on first use after init; later day clicks on the same day reuse the list,
			// so the time passed here is the time of that first load.
			userHourRecordList = user_RecordDAO.queryRecentlyTimeBySignDate(
					activity, cal.getTime(), MyApp.mUser.getId(),
					MyApp.mDevice.getDeviceType());
			// The day is stored only after a successful query, so the list and its day key always
			// change together.
			userHourRecordDay = today;
		}
		// All twelve charts share the same near record and hourly list; only the type changes
		// between calls.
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
		hourCurve(curve12, 12, userNearRecord, userHourRecordList);
	}// ====hourCheck====

	/**
	 * 周曲线处理
	 */
	public void weekCheck() {
		// Uses the same MyApp.defaultDF pattern as hourCheck, so all four caches compare against
		// the same day key.
		String today = MyApp.defaultDF.format(new Date());
		// 获取全部record数据
		if (userWeekRecordList == null || !today.equals(userWeekRecordDay)) {
			// 查询这个人最近一周的数据
			userWeekRecordList = user_RecordDAO.queryRecentlyWeek(activity,
					MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
			userWeekRecordDay = today;
		}// ====if====
		// xCount 7 gives seven daily slots ending today, filled from the DAO's recent-week list.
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
		recentlyCurve(curve12, 7, 12, userNearRecord, userWeekRecordList);

	}// ====weekCheck====

	/**
	 * 月曲线处理
	 */
	public void monthCheck() {
		String today = MyApp.defaultDF.format(new Date());
		// 获取全部record数据
		if (userMonthRecordList == null || !today.equals(userMonthRecordDay)) {
			// 查询这个人最近一月的数据
			userMonthRecordList = user_RecordDAO.queryRecentlyMonth(activity,
					MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
			userMonthRecordDay = today;
		}// ====if===
		// Always 31 slots ending today, whatever the month's length; recentlyCurve labels slots 0,
		// 7, 14, 21 and 28.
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
		recentlyCurve(curve12, 31, 12, userNearRecord, userMonthRecordList);
	}

	/**
	 * 年曲线处理
	 */
	public void yearCheck() {
		String today = MyApp.defaultDF.format(new Date());
		// 获取全部record数据
		if (userYearRecordList == null || !today.equals(userYearRecordDay)) {
			// 查询这个人最近一年的数据
			userYearRecordList = user_RecordDAO.queryRecentlyYear(activity,
					MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
			userYearRecordDay = today;
		}// ====if===
		// yearCurve always builds twelve monthly slots, so no slot count is passed.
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
		yearCurve(curve12, 12, userNearRecord, userYearRecordList);
	}

	/**
	 * 初始化时曲线圖表
	 * 
	 * @param type
	 *            判斷是曲線是那個項目
	 * @param userRecord
	 *            一個record數據
	 * @param userRecordList
	 *            时间段内的record数据
	 */
	private void hourCurve(CurveChartView curveView, int type, UserRecord userRecord,
			List<UserRecord> userRecordList) {
		// These zeros and the null slots in value are exactly what SetInfo receives when
		// userRecord is null.
		float val = 0.0f; // 当前数据
		float avgVal = 0.0f; // 平均值
		// 25 slots match the 25 axis labels below. The data loop fills slots by hour of day, 0 to
		// 23, so slot 24 only ever carries a label.
		String[] value = new String[25]; // 曲线的所有值
		if (userRecord != null) {
			switch (type) {
			case 1:
				// Types 1 and 3 are the only ones passed through MyApp unit helpers:
				// RecordUnitKgLb for the whole record, and NormalUnitKgLb for lbm after dividing
				// it by 10. A unit-change broadcast reruns init, so both redraw.
				val = new BigDecimal(MyApp.RecordUnitKgLb(userRecord))
						.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 2:
				val = userRecord.getBmi();
				break;
			case 3:
				val = new BigDecimal(MyApp.NormalUnitKgLb(userRecord.getLbm() / 10.0f))
						.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 4:
				// Types 4 to 9 read stored values in tenths: a stored 235 becomes 23.5 after
				// dividing by 10 and rounding half up to one decimal. Types 2, 10, 11 and 12 are
				// used as returned.
				val = new BigDecimal(userRecord.getFatPercent() / 10.0f)
						.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 5:
				val = new BigDecimal(userRecord.getProteinPercent() / 10.0f)
						.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 6:
				val = new BigDecimal(userRecord.getMoisturePercent() / 10.0f)
						.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 7:
				val = new BigDecimal(userRecord.getMusclePercent() / 10.0f)
						.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 8:
				val = new BigDecimal(userRecord.getVisceral() / 10.0f)
						.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 9:
				val = new BigDecimal(userRecord.getBonePercent() / 10.0f)
						.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 10:
				val = userRecord.getBmr();
				break;
			case 11:
				val = userRecord.getAmr();
				break;
			case 12:
				val = userRecord.getHeartRate();
				break;
			default:
				break;
			}

			// 设置数据，时间轴的长度只有VAL的25
			for (UserRecord userRecord2 : userRecordList) {
				// setVal is reset for each record. A type outside 1 to 12 leaves it at -1, and
				// that is the value stored.
				int index = 0;
				float setVal = -1.0f;
				switch (type) {
				case 1:
					setVal = new BigDecimal(MyApp.RecordUnitKgLb(userRecord2)).setScale(1,
							BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 2:
					setVal = userRecord2.getBmi();
					break;
				case 3:
					setVal = new BigDecimal(MyApp.NormalUnitKgLb(userRecord2.getLbm() / 10.0f))
							.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 4:
					setVal = new BigDecimal(userRecord2.getFatPercent() / 10.0f).setScale(1,
							BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 5:
					setVal = new BigDecimal(userRecord2.getProteinPercent() / 10.0f).setScale(1,
							BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 6:
					setVal = new BigDecimal(userRecord2.getMoisturePercent() / 10.0f).setScale(1,
							BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 7:
					setVal = new BigDecimal(userRecord2.getMusclePercent() / 10.0f).setScale(1,
							BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 8:
					setVal = new BigDecimal(userRecord2.getVisceral() / 10.0f).setScale(1,
							BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 9:
					setVal = new BigDecimal(userRecord2.getBonePercent() / 10.0f).setScale(1,
							BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 10:
					setVal = userRecord2.getBmr();
					break;
				case 11:
					setVal = userRecord2.getAmr();
					break;
				case 12:
					setVal = userRecord2.getHeartRate();
					break;
				default:
					break;
				}// ====switch===
				Calendar cal = Calendar.getInstance();
				cal.setTime(userRecord2.getSignDate());
				// The slot is the record's hour of day in the default time zone. Two records in
				// the same hour land in the same slot, and the later one in list order overwrites
				// the earlier.
				index = cal.get(Calendar.HOUR_OF_DAY);
				value[index] = String.valueOf(setVal);
			}// ===for===
			// 取出平均值
			int sameDayCount = 0;
			// lastTimeYMD holds the MyApp.timeHour key of the previous record. The loop counts and
			// sums only the first record of each run of consecutive records that share a key.
			String lastTimeYMD = "";
			float weightSum = 0.0f;
			// 平均的值2
			for (UserRecord userRecord0 : userAvgList) {
				// Both logs run for every record; the second reads the kg weight of the list's
				// first record each time.
				Log.i("日期", MyApp.timeHour.format(userRecord0.getSignDate()));
				Log.i("日期", "体重" + userAvgList.get(0).getWeight().getKgWeight());
				// Only adjacent equal keys are merged. Equal keys split apart by another key are
				// counted again, so the average depends on the order in which the DAO returns
				// userAvgList.
				if (!lastTimeYMD.equals(MyApp.timeHour.format(userRecord0
						.getSignDate()))) {
					sameDayCount++;
					float weightDayTemp = -1.0f;
					switch (type) {
					case 1:
						weightDayTemp = new BigDecimal(
								MyApp.RecordUnitKgLb(userRecord0)).setScale(1,
								BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 2:
						weightDayTemp = userRecord0.getBmi();
						break;
					case 3:
						weightDayTemp = new BigDecimal(MyApp.NormalUnitKgLb(userRecord0
								.getLbm() / 10.0f)).setScale(1,
								BigDecimal.ROUND_HALF_UP).floatValue();
						;
						break;
					case 4:
						weightDayTemp = new BigDecimal(userRecord0
								.getFatPercent() / 10.0f).setScale(1,
								BigDecimal.ROUND_HALF_UP).floatValue();
						;
						break;
					case 5:
						weightDayTemp = new BigDecimal(userRecord0
								.getProteinPercent() / 10.0f).setScale(1,
								BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 6:
						weightDayTemp = new BigDecimal(userRecord0
								.getMoisturePercent() / 10.0f).setScale(1,
								BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 7:
						weightDayTemp = new BigDecimal(userRecord0
								.getMusclePercent() / 10.0f).setScale(1,
								BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 8:
						weightDayTemp = new BigDecimal(userRecord0
								.getVisceral() / 10.0f).setScale(1,
								BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 9:
						weightDayTemp = new BigDecimal(userRecord0
								.getBonePercent() / 10.0f).setScale(1,
								BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 10:
						weightDayTemp = userRecord0.getBmr();
						break;
					case 11:
						weightDayTemp = userRecord0.getAmr();
						break;
					case 12:
						weightDayTemp = userRecord0.getHeartRate();
						break;
					default:
						break;
					}

					// Despite its name, weightSum collects whichever metric the type selects.
					weightSum += weightDayTemp;
				}// ===if===
				// 设置日期
				lastTimeYMD = MyApp.timeHour.format(userRecord0.getSignDate());
			}
			if (userAvgList.size() != 0) {
				// The float sum is scaled by 100 and truncated to an int, then divided by count
				// times 100 to one decimal, rounding half up. For example, counted records of 70.0
				// and 71.5 give 14150 / 200 = 70.75, shown as 70.8.
				BigDecimal bg = new BigDecimal((int) (weightSum * 100));
				avgVal = bg.divide(new BigDecimal(sameDayCount * 100), 1,
						BigDecimal.ROUND_HALF_UP).floatValue();
			} else {
				avgVal = 0;
			}
		}// ===if===
		// 设置标题
		String[] units = { activity.getString(R.string.time1), "", "", "", "", "",
				"", "", "", "", "", "",activity.getString(R.string.time2), "", "", "", "",
				"", "", "", "", "", "", "",activity.getString(R.string.time1) };
		// The label and value arrays have the same length; value holds null wherever no record
		// fell into a slot.
		curveView.SetInfo(units, value, val, avgVal);
	}// ====hourCurve====

	/**
	 * 初始化值
	 * 
	 * @param xCount
	 *            X軸的次數
	 * @param type
	 *            圖表類型
	 * @param userRecord
	 *            第一筆資料
	 * @param userRecordList
	 *            符合條件的集合
	 */
	private void recentlyCurve(CurveChartView curveView, int xCount, int type,
			UserRecord userRecord, List<UserRecord> userRecordList) {
		// Same defaults as hourCurve: zero current and average values and null slots when
		// userRecord is null.
		float val = 0.0f; // 当前数据
		float avgVal = 0.0f; // 平均值
		// One slot per day, oldest first; the last slot is today.
		String[] value = new String[xCount]; // 曲线的所有值	
		// Same per-type extraction as in hourCurve, so the current value matches the hour view for
		// the same record.
		if (userRecord != null) {
			switch (type) {
			case 1:
				val = new BigDecimal(MyApp.RecordUnitKgLb(userRecord))
						.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 2:
				val = userRecord.getBmi();
				break;
			case 3:
				val = new BigDecimal(MyApp.NormalUnitKgLb(userRecord.getLbm() / 10.0f))
						.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				;
				break;
			case 4:
				val = new BigDecimal(userRecord.getFatPercent() / 10.0f).setScale(1,
						BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 5:
				val = new BigDecimal(userRecord.getProteinPercent() / 10.0f).setScale(1,
						BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 6:
				val = new BigDecimal(userRecord.getMoisturePercent() / 10.0f).setScale(1,
						BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 7:
				val = new BigDecimal(userRecord.getMusclePercent() / 10.0f).setScale(1,
						BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 8:
				val = new BigDecimal(userRecord.getVisceral() / 10.0f).setScale(1,
						BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 9:
				val = new BigDecimal(userRecord.getBonePercent() / 10.0f).setScale(1,
						BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 10:
				val = userRecord.getBmr();
				break;
			case 11:
				val = userRecord.getAmr();
				break;
			case 12:
				val = userRecord.getHeartRate();
				break;
			default:
				break;
			}// ===switch===

			// 设置数据，日期解析失败时不计算平均值
			try {
				// A ParseException from SpecialCalendar.getBetweenDaysForNow on any record leaves
				// the whole block. Slots filled before that record stay filled, and avgVal stays
				// 0.
				for (UserRecord userRecord2 : userRecordList) {
					float setVal = -1.0f;
					// The slot comes from the day gap to now. With xCount 7, a record from today
					// (gap 0) goes to index 6 and one from six days back to index 0. With xCount
					// 31 the range is 30 down to 0. Later records for the same day overwrite
					// earlier ones.
					int index = xCount
							- SpecialCalendar.getBetweenDaysForNow(userRecord2
									.getSignDate()) - 1;
					switch (type) {
					case 1:
						setVal = new BigDecimal(MyApp.RecordUnitKgLb(userRecord2)).setScale(1,
								BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 2:
						setVal = userRecord2.getBmi();
						break;
					case 3:
						setVal = new BigDecimal(MyApp.NormalUnitKgLb(userRecord2.getLbm() / 10.0f))
								.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 4:
						setVal = new BigDecimal(userRecord2.getFatPercent() / 10.0f).setScale(1,
								BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 5:
						setVal = new BigDecimal(userRecord2.getProteinPercent() / 10.0f).setScale(1,
								BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 6:
						setVal = new BigDecimal(userRecord2.getMoisturePercent() / 10.0f).setScale(1,
								BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 7:
						setVal = new BigDecimal(userRecord2.getMusclePercent() / 10.0f).setScale(1,
								BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 8:
						setVal = new BigDecimal(userRecord2.getVisceral() / 10.0f).setScale(1,
								BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 9:
						setVal = new BigDecimal(userRecord2.getBonePercent() / 10.0f).setScale(1,
								BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 10:
						setVal = userRecord2.getBmr();
						break;
					case 11:
						setVal = userRecord2.getAmr();
						break;
					case 12:
						setVal = userRecord2.getHeartRate();
						break;
					default:
						break;
					}// ===switch===
					// Values are rounded half up to two decimals before becoming strings. Types
					// already rounded to one decimal keep that precision, while BMI, BMR, AMR and
					// heart rate are rounded at this point.
					value[index] = String.valueOf(new BigDecimal(setVal).setScale(2,
							BigDecimal.ROUND_HALF_UP).floatValue());
				}// ===for===

				// 取出平均值
				int sameDayCount = 0;
				String lastTimeYMD = "";
				float weightSum = 0.0f;
				// 平均的值2
				for (UserRecord userRecord0 : userAvgList) {
					Log.i("日期", MyApp.timeHour.format(userRecord0.getSignDate()));
					Log.i("日期", "体重" + userAvgList.get(0).getWeight().getKgWeight());
					// Same run-based averaging as hourCurve, over userAvgList rather than the
					// period list.
					if (!lastTimeYMD.equals(MyApp.timeHour.format(userRecord0
							.getSignDate()))) {
						sameDayCount++;
						float weightDayTemp = -1.0f;
						switch (type) {
						case 1:
							weightDayTemp = new BigDecimal(MyApp.RecordUnitKgLb(userRecord0)).setScale(1,
									BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 2:
							weightDayTemp = userRecord0.getBmi();
							break;
						case 3:
							weightDayTemp = new BigDecimal(MyApp.NormalUnitKgLb(userRecord0.getLbm() / 10.0f)).setScale(1,
									BigDecimal.ROUND_HALF_UP).floatValue();
							;
							break;
						case 4:
							weightDayTemp = new BigDecimal(userRecord0.getFatPercent() / 10.0f).setScale(1,
									BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 5:
							weightDayTemp = new BigDecimal(userRecord0.getProteinPercent() / 10.0f).setScale(1,
									BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 6:
							weightDayTemp = new BigDecimal(userRecord0.getMoisturePercent() / 10.0f).setScale(1,
									BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 7:
							weightDayTemp = new BigDecimal(userRecord0.getMusclePercent() / 10.0f).setScale(1,
									BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 8:
							weightDayTemp = new BigDecimal(userRecord0.getVisceral() / 10.0f).setScale(1,
									BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 9:
							weightDayTemp = new BigDecimal(userRecord0.getBonePercent() / 10.0f).setScale(1,
									BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 10:
							weightDayTemp = userRecord0.getBmr();
							break;
						case 11:
							weightDayTemp = userRecord0.getAmr();
							break;
						case 12:
							weightDayTemp = userRecord0.getHeartRate();
							break;
						default:
							break;
						}

						weightSum += weightDayTemp;

					}
					// 设置日期
					lastTimeYMD = MyApp.timeHour.format(userRecord0.getSignDate());
				}
				// Same scaled division as hourCurve: for example, a counted sum of 141.5 over 2
				// records gives 70.8.
				if (userAvgList.size() != 0) {
					BigDecimal bg = new BigDecimal((int) (weightSum * 100));
					avgVal = bg.divide(new BigDecimal(sameDayCount * 100), 1,
							BigDecimal.ROUND_HALF_UP).floatValue();
				} else {
					avgVal = 0;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}// ===if===

		// 设置标题
		String[] units = new String[xCount];
		// isPreSet records that a slot in the current month already got a month-day label, and
		// isSet the same for a slot in another month. Only the first labeled slot of each kind
		// gets the month prefix.
		boolean isPreSet = false;
		boolean isSet = false;
		for (int i = 0; i < xCount; i++) {
			Calendar curDate = Calendar.getInstance();// 测量时间
			Calendar newDate = Calendar.getInstance();// 测量时间
			// Slot i stands for i - xCount + 1 days from today: with xCount 31, slot 0 is 30 days
			// back and slot 30 is today, matching the data index above.
			newDate.add(Calendar.DAY_OF_MONTH, i - xCount + 1);
			// The week view labels every slot. The month view labels slots 0, 7, 14, 21 and 28 and
			// leaves the rest blank.
			if (i % 7 == 0 || xCount == 7) {
				units[i] = String.valueOf(newDate.get(Calendar.DAY_OF_MONTH));
				// Months are shown 1-based. For example, if slot 0 falls in the previous month and
				// slot 7 in the current one, slot 0 reads month-day, slot 7 reads month-day, and
				// slots 14, 21 and 28 show the day number alone.
				if (newDate.get(Calendar.MONTH) == curDate.get(Calendar.MONTH)) {
					if (isPreSet == false) {
						units[i] = (newDate.get(Calendar.MONTH) + 1) + "-"
								+ newDate.get(Calendar.DAY_OF_MONTH);
						isPreSet = true;
					}
				} else {
					if (isSet == false) {
						units[i] = (newDate.get(Calendar.MONTH) + 1) + "-"
								+ newDate.get(Calendar.DAY_OF_MONTH);
						isSet = true;
					}
				}
			} else {
				units[i] = "";
			}

		}
		// Labels are built even when userRecord is null, so an empty chart still shows its date
		// axis.
		curveView.SetInfo(units, value, val, avgVal);
	}

	/**
	 * 初始化年曲線值
	 * 
	 * @param type
	 *            圖表類型
	 * @param userRecord
	 *            第一筆資料
	 * @param userRecordList
	 *            符合條件的集合
	 */
	public void yearCurve(CurveChartView curveView, int type, UserRecord userRecord, List<UserRecord> userRecordList) {
		float val = 0.0f; // 当前数据
		float avgVal = 0.0f; // 平均值
		// Twelve monthly slots, oldest first; the last slot is the current month.
		String[] value = new String[12]; // 曲线的所有值
		if (userRecord != null) {
			switch (type) {
			case 1:
				val = new BigDecimal(MyApp.RecordUnitKgLb(userRecord))
						.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 2:
				val = userRecord.getBmi();
				break;
			case 3:
				val = new BigDecimal(MyApp.NormalUnitKgLb(userRecord.getLbm() / 10.0f))
						.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 4:
				val = new BigDecimal(userRecord.getFatPercent() / 10.0f).setScale(1,
						BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 5:
				val = new BigDecimal(userRecord.getProteinPercent() / 10.0f).setScale(1,
						BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 6:
				val = new BigDecimal(userRecord.getMoisturePercent() / 10.0f).setScale(1,
						BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 7:
				val = new BigDecimal(userRecord.getMusclePercent() / 10.0f).setScale(1,
						BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 8:
				val = new BigDecimal(userRecord.getVisceral() / 10.0f).setScale(1,
						BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 9:
				val = new BigDecimal(userRecord.getBonePercent() / 10.0f).setScale(1,
						BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 10:
				val = userRecord.getBmr();
				break;
			case 11:
				val = userRecord.getAmr();
				break;
			case 12:
				val = userRecord.getHeartRate();
				break;
			default:
				break;
			}// ===switch===

			// 设置数据，日期解析失败时不计算平均值
			try {
				// As in recentlyCurve, a ParseException from SpecialCalendar stops the loop and
				// leaves avgVal at 0, while slots already filled stay.
				for (UserRecord userRecord2 : userRecordList) {
					float setVal = -1.0f;
					// The slot comes from the month gap to now: gap 0 goes to index 11 and gap 11
					// to index 0. Later records in the same month overwrite earlier ones.
					int index = 12
							- SpecialCalendar.getBetweenMonthsForNow(userRecord2
									.getSignDate()) - 1;
					switch (type) {
					case 1:
						setVal = new BigDecimal(MyApp.RecordUnitKgLb(userRecord2)).setScale(1,
								BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 2:
						setVal = userRecord2.getBmi();
						break;
					case 3:
						setVal = new BigDecimal(MyApp.NormalUnitKgLb(userRecord2.getLbm() / 10.0f))
								.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 4:
						setVal = new BigDecimal(userRecord2.getFatPercent() / 10.0f).setScale(1,
								BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 5:
						setVal = new BigDecimal(userRecord2.getProteinPercent() / 10.0f).setScale(1,
								BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 6:
						setVal = new BigDecimal(userRecord2.getMoisturePercent() / 10.0f).setScale(1,
								BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 7:
						setVal = new BigDecimal(userRecord2.getMusclePercent() / 10.0f).setScale(1,
								BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 8:
						setVal = new BigDecimal(userRecord2.getVisceral() / 10.0f).setScale(1,
								BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 9:
						setVal = new BigDecimal(userRecord2.getBonePercent() / 10.0f).setScale(1,
								BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 10:
						setVal = userRecord2.getBmr();
						break;
					case 11:
						setVal = userRecord2.getAmr();
						break;
					case 12:
						setVal = userRecord2.getHeartRate();
						break;
					default:
						break;
					}// ===switch===
					// Rounded half up to two decimals, as in recentlyCurve.
					value[index] = String.valueOf(new BigDecimal(setVal).setScale(2,
							BigDecimal.ROUND_HALF_UP).floatValue());
				}// ===for===

				// 取出平均值
				int sameDayCount = 0;
				String lastTimeYMD = "";
				float weightSum = 0.0f;
				// 平均的值2
				
				for (UserRecord userRecord0 : userAvgList) {
					Log.i("日期", MyApp.timeHour.format(userRecord0.getSignDate()));
					Log.i("日期", "体重" + userAvgList.get(0).getWeight().getKgWeight());
					if (!lastTimeYMD.equals(MyApp.timeHour.format(userRecord0
							.getSignDate()))) {
						sameDayCount++;
						float weightDayTemp = -1.0f;
						switch (type) {
						case 1:
							weightDayTemp = new BigDecimal(MyApp.RecordUnitKgLb(userRecord0)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 2:
							weightDayTemp = userRecord0.getBmi();
							break;
						case 3:
							weightDayTemp = new BigDecimal(MyApp.NormalUnitKgLb(userRecord0.getLbm() / 10.0f)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 4:
							weightDayTemp = new BigDecimal(userRecord0.getFatPercent() / 10.0f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 5:
							weightDayTemp = new BigDecimal(userRecord0.getProteinPercent() / 10.0f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 6:
							weightDayTemp = new BigDecimal(userRecord0.getMoisturePercent() / 10.0f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 7:
							weightDayTemp = new BigDecimal(userRecord0.getMusclePercent() / 10.0f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 8:
							weightDayTemp = new BigDecimal(userRecord0.getVisceral() / 10.0f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 9:
							weightDayTemp = new BigDecimal(userRecord0.getBonePercent() / 10.0f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 10:
							weightDayTemp = userRecord0.getBmr();
							break;
						case 11:
							weightDayTemp = userRecord0.getAmr();
							break;
						case 12:
							weightDayTemp = userRecord0.getHeartRate();
							break;
						default:
							break;
						}
						
						weightSum += weightDayTemp;

					}
					// 设置日期
					lastTimeYMD = MyApp.timeHour.format(userRecord0.getSignDate());
				}
				// Same scaled division as in hourCurve.
				if (userAvgList.size() != 0) {
					BigDecimal bg = new BigDecimal((int) (weightSum * 100));
					avgVal = bg.divide(new BigDecimal(sameDayCount * 100), 1,
							BigDecimal.ROUND_HALF_UP).floatValue();
				} else {
					avgVal = 0;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// 设置标题
		String[] units = new String[12];
		// Same first-label flags as recentlyCurve, keyed by year instead of month.
		boolean isPreSet = false;
		boolean isSet = false;
		for (int i = 0; i < 12; i++) {
			Calendar curDate = Calendar.getInstance();// 测量时间
			Calendar newDate = Calendar.getInstance();// 测量时间
			// Slot i stands for i - 11 months from now, so slot 11 is the current month.
			newDate.add(Calendar.MONTH, i - 12 + 1);
			// Labels slots 2, 5, 8 and 11, which are 9, 6 and 3 months back and the current month;
			// the rest stay blank.
			if ((i + 1) % 3 == 0) {
				units[i] = String.valueOf(newDate.get(Calendar.MONTH) + 1);
				// For example, if the current month is 2, slot 2 is month 5 of the previous year
				// and reads year-5, slots 5 and 8 read 8 and 11, and slot 11 reads year-2. Slot 11
				// is always in the current year.
				if (newDate.get(Calendar.YEAR) == curDate.get(Calendar.YEAR)) {
					if (isPreSet == false) {
						units[i] = (newDate.get(Calendar.YEAR))
								+ "-"
								+ (newDate.get(Calendar.MONTH) + 1);
						isPreSet = true;
					}
				} else {
					if (isSet == false) {
						units[i] = (newDate.get(Calendar.YEAR))
								+ "-"
								+ (newDate.get(Calendar.MONTH) + 1);
						isSet = true;
					}
				}
			} else {
				units[i] = "";
			}

		}
		// As in the other builders, labels are passed even when userRecord is null.
		curveView.SetInfo(units, value, val, avgVal);
	}

	/**
	 * Runs each time the fragment returns, after onCreateView has set activity and the chart
	 * fields.
	 */
	@Override
	public void onResume() {
		super.onResume();
		curveShowLimit();

		// Registered with BroadCast.RECEIVER_PERMISSION, so only senders holding that permission
		// reach the receiver. onPause holds the matching unregister, and the two must stay paired,
		// because unregistering a receiver that is not registered throws IllegalArgumentException.
		activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), BroadCast.RECEIVER_PERMISSION, null);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistered as soon as the fragment pauses, so no init runs while it is not in the
		// foreground. A change that arrives then is not redrawn until init runs again.
		activity.unregisterReceiver(mGattUpdateReceiver);
	}

	/**
	 * Both actions run the full init, which queries again, clears the caches and redraws the
	 * checked period, so a unit change also converts the type 1 and type 3 values again.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// 选择用户
			if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)) {
				init();
				// 单位变化
			} else if ("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)) {
				init();
			}
		}
	};

	/**
	 * Static because it touches no fragment state. The action strings here must match the ones
	 * tested in onReceive, or the receiver gets actions it ignores or misses ones it handles.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		// 选择用户
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
		// 单位变化
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");
		return intentFilter;
	}

}// ===class===
