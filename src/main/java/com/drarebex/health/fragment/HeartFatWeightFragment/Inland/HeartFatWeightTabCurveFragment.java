/*
 * Draws eleven body-measurement charts for the current user and device over one of four ranges:
 * today by hour, the last 7 days, the last 31 days or the last 12 months, chosen with four
 * checkable tabs. init() binds and sizes the charts, loads the user's nearest record and today's
 * record list, clears the cached range lists and selects the day tab. onClick() then checks one
 * tab and calls hourCheck(), weekCheck(), monthCheck() or yearCheck(). Each of these queries its
 * range list at most once per calendar day and passes it to hourCurve(), recentlyCurve() or
 * yearCurve() once per chart. Those methods turn a flag number into one value per record, build
 * point and axis-label arrays, and pass both to CurveChartView.SetInfo() with a latest value and
 * an average. A broadcast receiver, registered only between onResume() and onPause(), reruns
 * init() when the user or the unit changes.
 */
package com.drarebex.health.fragment.HeartFatWeightFragment.Inland;

import android.app.Activity;
import android.app.Fragment;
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
 * Acts as its own click listener for the four range tabs, so onClick() handles both user taps and
 * the call from init() that forces the day range.
 */
public class HeartFatWeightTabCurveFragment extends Fragment implements View.OnClickListener {
    private final static String TAG = HeartFatWeightTabCurveFragment.class
            .getSimpleName();

    /**
     * Host activity, captured in onCreateView() before init() runs; every query, string lookup and
     * display-size call goes through it, so init() must not run before it is set.
     */
    private Activity activity;

    /**
     * Root of the inflated layout; init() looks up every tab and chart inside it each time it
     * runs.
     */
    private View tabCurvetLayout;

    /**
     * After onClick() handles one of their ids, exactly one of these four tabs is checked.
     */
    private CheckedTextView curveDay;
    private CheckedTextView curveWeek;
    private CheckedTextView curveMonth;
    private CheckedTextView curveYear;
    //体重
    private CurveChartView curve1;
    //脂肪率
    private CurveChartView curve2;
    //脂肪重
    private CurveChartView curve3;
    //骨量
    private CurveChartView curve4;
    //蛋白质
    private CurveChartView curve5;
    //水分
    private CurveChartView curve6;
    //肌肉率
    private CurveChartView curve7;
    //内脏
    private CurveChartView curve8;
    //BMI
    private CurveChartView curve9;
    //BMR
    private CurveChartView curve10;
    //心率
    private CurveChartView curve12;

    //用户当前日期体重
    private UserRecord userNearRecord;
    //用户当前日期体测列表
    private List<UserRecord> userAvgList;

    /**
     * Shared DAO from the factory; each query takes the activity, the user id from MyApp.mUser and
     * the device type from MyApp.mDevice.
     */
    private User_RecordDAO user_RecordDAO = DAOFactory.getUserRecordDAOInstance();

    //用户当日记录
    private List<UserRecord> userHourRecordList;
    /**
     * Date string, formatted with MyApp.defaultDF, of the day userHourRecordList was loaded;
     * hourCheck() reloads the list when this differs from today, so a screen left open past
     * midnight queries fresh data.
     */
    private String userHourRecordDay;

    /**
     * The week, month and year lists follow the same pattern as the hour list: null means not
     * loaded since the last init(), and the paired day string ties the loaded list to one calendar
     * day.
     */
    private List<UserRecord> userWeekRecordList;
    /**
     * Cache key for userWeekRecordList, compared against today's defaultDF string in weekCheck().
     */
    private String userWeekRecordDay;

    private List<UserRecord> userMonthRecordList;
    /**
     * Cache key for userMonthRecordList, compared in monthCheck().
     */
    private String userMonthRecordDay;

    private List<UserRecord> userYearRecordList;
    /**
     * Cache key for userYearRecordList, compared in yearCheck().
     */
    private String userYearRecordDay;

    /**
     * Inflates without attaching to the container, because the fragment framework attaches the
     * returned view itself; init() fills the charts before the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabCurvetLayout = inflater.inflate(
                R.layout.fragment_heart_fat_weight_tab_curve_inland, container, false);
        // activity has to be assigned before init(), which uses it for sizing, string resources
        // and every DAO query.
        activity = getActivity();
        init();
        return tabCurvetLayout;
    }

    /**
     * This runs again on every user-select or unit-change broadcast. It re-binds the views,
     * recomputes the chart size, reloads the near record and today's list, and redraws the day
     * range. The cached week, month, year and hour lists are cleared so they are queried again.
     */
    private void init() {
        // Views are looked up again on every init() call, including the ones triggered by
        // broadcasts, so the click listeners are simply set again on the same views.
        curveDay = (CheckedTextView) tabCurvetLayout.findViewById(R.id.curveDay);
        curveWeek = (CheckedTextView) tabCurvetLayout.findViewById(R.id.curveWeek);
        curveMonth = (CheckedTextView) tabCurvetLayout.findViewById(R.id.curveMonth);
        curveYear = (CheckedTextView) tabCurvetLayout.findViewById(R.id.curveYear);
        curveDay.setOnClickListener(this);
        curveWeek.setOnClickListener(this);
        curveMonth.setOnClickListener(this);
        curveYear.setOnClickListener(this);

        //体重
        curve1 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve1);
        //脂肪率
        curve2 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve2);
        //脂肪重
        curve3 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve3);
        //骨量
        curve4 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve4);
        //蛋白质
        curve5 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve5);
        //水分
        curve6 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve6);
        //肌肉率
        curve7 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve7);
        //内脏
        curve8 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve8);
        //BMI
        curve9 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve9);
        //BMR
        curve10 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve10);
        //心率
        curve12 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve12);

        // All eleven charts share this one LayoutParams object, so a later height change made on
        // any one of them applies to all. The height is (screen width minus 7dp) times 4/6 plus
        // 5dp, in integer pixels. For a 1080 px wide screen where 7dp gives 21 px and 5dp gives 15
        // px: 1059 * 4 = 4236, / 6 = 706, + 15 = 721 px.
        ViewGroup.LayoutParams laParams = curve1.getLayoutParams();
        laParams.height = (activity.getWindowManager()
                .getDefaultDisplay().getWidth() - DensityUtil
                .dip2px(activity, 7)) * 4 / 6 + DensityUtil.dip2px(activity, 5);
        curve1.setLayoutParams(laParams);
        curve2.setLayoutParams(laParams);
        curve3.setLayoutParams(laParams);
        curve4.setLayoutParams(laParams);
        curve5.setLayoutParams(laParams);
        curve6.setLayoutParams(laParams);
        curve7.setLayoutParams(laParams);
        curve8.setLayoutParams(laParams);
        curve9.setLayoutParams(laParams);
        curve10.setLayoutParams(laParams);
        curve12.setLayoutParams(laParams);

        // Hidden charts are still filled with data later; GONE only keeps them from taking layout
        // space.
        curveShowLimit();

        // The record nearest to now decides whether any chart gets values. When it is null, every
        // chart is drawn with a latest value and an average of 0 and with an all-null point array.
        Calendar todayDate = Calendar.getInstance();
        UserRecord userRecord = (UserRecord) user_RecordDAO
                .queryNearByUserDate(activity, MyApp.mUser.getId(),MyApp.mDevice.getDeviceType(),
                        todayDate.getTime());
        userNearRecord = userRecord;

        //查询用户当日记录
        userAvgList = user_RecordDAO.queryByUserSignDate2(
                activity, todayDate.getTime(),
                MyApp.mUser.getId(),MyApp.mDevice.getDeviceType());

        // This has to run before onClick(curveDay); otherwise hourCheck() would see a non-null
        // list stamped with today and reuse data queried for the previous user.
        userHourRecordList = null;
        userWeekRecordList = null;
        userMonthRecordList = null;
        userYearRecordList = null;
        // Going through onClick() rather than calling hourCheck() directly also resets the checked
        // states, so the tab row matches the range that is drawn.
        onClick(curveDay);
    }

    /**
     * Reads eleven global MyApp booleans, one per chart. It runs from init() and again on every
     * onResume(), so a flag changed elsewhere takes effect when the fragment returns to the
     * foreground.
     */
    private void curveShowLimit(){
        //体重
        curve1.setVisibility((MyApp.weightCurve)?View.VISIBLE:View.GONE);
        //脂肪率
        curve2.setVisibility((MyApp.fatCurve)?View.VISIBLE:View.GONE);
        //脂肪重
        curve3.setVisibility((MyApp.fatWeiCurve)?View.VISIBLE:View.GONE);
        //骨量
        curve4.setVisibility((MyApp.boneCurve)?View.VISIBLE:View.GONE);
        //蛋白质
        curve5.setVisibility((MyApp.proteinCurve)?View.VISIBLE:View.GONE);
        //水分
        curve6.setVisibility((MyApp.moistureCurve)?View.VISIBLE:View.GONE);
        //肌肉率
        curve7.setVisibility((MyApp.muscleCurve)?View.VISIBLE:View.GONE);
        //内脏
        curve8.setVisibility((MyApp.uviCurve)?View.VISIBLE:View.GONE);
        //BMI
        curve9.setVisibility((MyApp.bmiCurve)?View.VISIBLE:View.GONE);
        //BMR
        curve10.setVisibility((MyApp.bmrCurve)?View.VISIBLE:View.GONE);
        //心率
        curve12.setVisibility((MyApp.heartCurve)?View.VISIBLE:View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id, so any view carrying one of these ids lands here, and unknown
        // ids do nothing. Each case unchecks the other three tabs before drawing.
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
            default:
                break;
        }

    }


    /**
     * Draws all eleven charts for today, one point slot per hour. Every chart gets the same list
     * and near record and differs only by its flag, which selects the measurement; the flags are 1
     * to 10 and then 12.
     */
    public void hourCheck() {
        Calendar todayDate = Calendar.getInstance();
        // The defaultDF string serves only as the cache key; the query itself receives the full
        // current time.
        String today = MyApp.defaultDF.format(todayDate.getTime());
        // The hour list is queried while it is null or from an earlier day. init() clears it, and
        // later calls reuse it on the same day.
        if (userHourRecordList == null || !today.equals(userHourRecordDay)) {
            userHourRecordList = user_RecordDAO.queryRecentlyTimeBySignDate(activity, todayDate.getTime(),
                    MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
            userHourRecordDay = today;
        }
        //体重
        hourCurve(curve1,1, userNearRecord, userHourRecordList);
        //脂肪率
        hourCurve(curve2,2, userNearRecord, userHourRecordList);
        //脂肪重
        hourCurve(curve3,3, userNearRecord, userHourRecordList);
        //骨量
        hourCurve(curve4,4, userNearRecord, userHourRecordList);
        //蛋白质
        hourCurve(curve5,5, userNearRecord, userHourRecordList);
        //水分
        hourCurve(curve6,6, userNearRecord, userHourRecordList);
        //肌肉率
        hourCurve(curve7,7, userNearRecord, userHourRecordList);
        //内脏
        hourCurve(curve8,8, userNearRecord, userHourRecordList);
        //BMI
        hourCurve(curve9,9, userNearRecord, userHourRecordList);
        //BMR
        hourCurve(curve10,10, userNearRecord, userHourRecordList);
        //心率
        hourCurve(curve12,12, userNearRecord, userHourRecordList);

    }

    /**
     * Uses a 7-slot range, so recentlyCurve() gives one point slot and one label to each of the
     * last seven days.
     */
    public void weekCheck() {
        String today = MyApp.defaultDF.format(new Date());
        // The week list is loaded on the first week selection and reused on the same day
        // until init() clears it.
        if (userWeekRecordList == null || !today.equals(userWeekRecordDay)) {
            userWeekRecordList = user_RecordDAO.queryRecentlyWeek(activity, MyApp.mUser.getId(),MyApp.mDevice.getDeviceType());
            userWeekRecordDay = today;
        }
        //体重
        recentlyCurve(curve1, 7, 1,userNearRecord, userWeekRecordList);
        //脂肪率
        recentlyCurve(curve2, 7, 2,userNearRecord, userWeekRecordList);
        //脂肪重
        recentlyCurve(curve3, 7, 3,userNearRecord, userWeekRecordList);
        //骨量
        recentlyCurve(curve4, 7, 4,userNearRecord, userWeekRecordList);
        //蛋白质
        recentlyCurve(curve5, 7, 5,userNearRecord, userWeekRecordList);
        //水分
        recentlyCurve(curve6, 7, 6,userNearRecord, userWeekRecordList);
        //肌肉率
        recentlyCurve(curve7, 7, 7,userNearRecord, userWeekRecordList);
        //内脏
        recentlyCurve(curve8, 7, 8,userNearRecord, userWeekRecordList);
        //BMI
        recentlyCurve(curve9, 7, 9,userNearRecord, userWeekRecordList);
        //BMR
        recentlyCurve(curve10, 7, 10,userNearRecord, userWeekRecordList);
        //心率
        recentlyCurve(curve12, 7, 12,userNearRecord, userWeekRecordList);

    }

    /**
     * Uses a 31-slot range; recentlyCurve() labels only every seventh of these days.
     */
    public void monthCheck() {
        String today = MyApp.defaultDF.format(new Date());
        if (userMonthRecordList == null || !today.equals(userMonthRecordDay)) {
            // The month list is loaded on the first month selection and reused on the same day
            // until init() clears it.
            userMonthRecordList = user_RecordDAO.queryRecentlyMonth(activity, MyApp.mUser.getId(),MyApp.mDevice.getDeviceType());
            userMonthRecordDay = today;
        }
        //体重
        recentlyCurve(curve1, 31, 1,userNearRecord, userMonthRecordList);
        //脂肪率
        recentlyCurve(curve2, 31, 2,userNearRecord, userMonthRecordList);
        //脂肪重
        recentlyCurve(curve3, 31, 3,userNearRecord, userMonthRecordList);
        //骨量
        recentlyCurve(curve4, 31, 4,userNearRecord, userMonthRecordList);
        //蛋白质
        recentlyCurve(curve5, 31, 5,userNearRecord, userMonthRecordList);
        //水分
        recentlyCurve(curve6, 31, 6,userNearRecord, userMonthRecordList);
        //肌肉率
        recentlyCurve(curve7, 31, 7,userNearRecord, userMonthRecordList);
        //内脏
        recentlyCurve(curve8, 31, 8,userNearRecord, userMonthRecordList);
        //BMI
        recentlyCurve(curve9, 31, 9,userNearRecord, userMonthRecordList);
        //BMR
        recentlyCurve(curve10, 31, 10,userNearRecord, userMonthRecordList);
        //心率
        recentlyCurve(curve12, 31, 12,userNearRecord, userMonthRecordList);

    }

    /**
     * Passes no count, because yearCurve() always uses twelve monthly slots.
     */
    public void yearCheck() {
        String today = MyApp.defaultDF.format(new Date());
        if (userYearRecordList == null || !today.equals(userYearRecordDay)) {
            // The year list is loaded on the first year selection and reused on the same day
            // until init() clears it.
            userYearRecordList = user_RecordDAO.queryRecentlyYear(activity, MyApp.mUser.getId(),MyApp.mDevice.getDeviceType());
            userYearRecordDay = today;
        }
        //体重
        yearCurve(curve1, 1,userNearRecord, userYearRecordList);
        //脂肪率
        yearCurve(curve2, 2,userNearRecord, userYearRecordList);
        //脂肪重
        yearCurve(curve3, 3,userNearRecord, userYearRecordList);
        //骨量
        yearCurve(curve4, 4,userNearRecord, userYearRecordList);
        //蛋白质
        yearCurve(curve5, 5,userNearRecord, userYearRecordList);
        //水分
        yearCurve(curve6, 6,userNearRecord, userYearRecordList);
        //肌肉率
        yearCurve(curve7, 7,userNearRecord, userYearRecordList);
        //内脏
        yearCurve(curve8, 8,userNearRecord, userYearRecordList);
        //BMI
        yearCurve(curve9, 9,userNearRecord, userYearRecordList);
        //BMR
        yearCurve(curve10, 10,userNearRecord, userYearRecordList);
        //心率
        yearCurve(curve12, 12,userNearRecord, userYearRecordList);

    }

    /**
     * Fills 25 point slots indexed by the hour of day of each record's sign date (0 to 23); slot
     * 24 is never written, and hours without a record stay null. When two records fall in the same
     * hour, the later one in the list wins. The latest value comes from the near record and the
     * average from userAvgList, not from userRecordList.
     */
    private void hourCurve(CurveChartView mCurve,int flag, UserRecord userNearRecord,
                           List<UserRecord> userRecordList) {
        // Both stay 0 when userNearRecord is null, and then the point loop is skipped as well.
        float avgWeight = 0;
        float lastNumbler = 0;
        String[] weight = new String[25];
        // The same flag-to-value mapping appears in all three curve methods. Flag 1 converts the
        // weight via MyApp.RecordUnitKgLb; 2 reads getBmi(); 3 divides getLbm() by 10 and converts
        // it via MyApp.NormalUnitKgLb; 4 to 9 divide their stored integer by 10; 10 reads
        // getBmr(); 12 reads getHeartRate(). Any other flag leaves the value unchanged.
        if (userNearRecord != null) {
            switch (flag) {
                case 1:
                    // new BigDecimal(float) takes the float's exact binary value, so it is
                    // setScale(1, HALF_UP) that turns something like 70.19999695 into 70.2 before
                    // floatValue().
                    lastNumbler = new BigDecimal(MyApp.RecordUnitKgLb(userNearRecord)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                case 2:
                    lastNumbler = userNearRecord.getBmi();
                    break;
                case 3:
                    lastNumbler = new BigDecimal(MyApp.NormalUnitKgLb((float)userNearRecord.getLbm()/10)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                case 4:
                    // Stored in tenths: a stored 253 becomes 25.3f and then rounds to 25.3.
                    lastNumbler = new BigDecimal((float)userNearRecord.getFatPercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                case 5:
                    lastNumbler = new BigDecimal((float)userNearRecord.getProteinPercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                case 6:
                    lastNumbler = new BigDecimal((float)userNearRecord.getMoisturePercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                case 7:
                    lastNumbler = new BigDecimal((float)userNearRecord.getMusclePercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                case 8:
                    lastNumbler = new BigDecimal((float)userNearRecord.getVisceral()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                case 9:
                    lastNumbler = new BigDecimal((float)userNearRecord.getBonePercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                case 10:
                    lastNumbler = userNearRecord.getBmr();
                    break;
                case 12:
                    lastNumbler = userNearRecord.getHeartRate();
                    break;

                default:
                    break;
            }
            // Each record writes its value into the slot for its hour; for example, a sign date at
            // 07:45 fills weight[7].
            for (UserRecord userRecord : userRecordList) {
                // Stays -1 when the flag matches no case, so such a record would still plot as
                // -1.0.
                float avgBmi = -1;
                switch (flag) {
                    case 1:
                        avgBmi = new BigDecimal(MyApp.RecordUnitKgLb(userRecord)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 2:
                        avgBmi = userRecord.getBmi();
                        break;
                    case 3:
                        avgBmi = new BigDecimal(MyApp.NormalUnitKgLb((float)userRecord.getLbm()/10)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 4:
                        avgBmi = new BigDecimal((float)userRecord.getFatPercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 5:
                        avgBmi = new BigDecimal((float)userRecord.getProteinPercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 6:
                        avgBmi = new BigDecimal((float)userRecord.getMoisturePercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 7:
                        avgBmi = new BigDecimal((float)userRecord.getMusclePercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 8:
                        avgBmi = new BigDecimal((float)userRecord.getVisceral()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 9:
                        avgBmi = new BigDecimal((float)userRecord.getBonePercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 10:
                        avgBmi = userRecord.getBmr();
                        break;
                    case 12:
                        avgBmi = userRecord.getHeartRate();
                        break;

                    default:
                        break;
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(userRecord.getSignDate());
                // Points are kept as text because SetInfo() takes String values;
                // String.valueOf(70.2f) gives "70.2".
                weight[calendar.get(Calendar.HOUR_OF_DAY)] = String
                        .valueOf(avgBmi);
            }
            // Averages today's records, but a record whose timeHour string equals that of the
            // record just before it is not counted. Back-to-back readings with the same stamp
            // therefore count once, and only adjacent repeats are caught.
            float hourSum = 0;
            int hourCount = 0;
            String minute = "";
            for (UserRecord userRecord : userAvgList) {
                Log.i("日期", MyApp.timeHour.format(userRecord.getSignDate()));
                Log.i("日期", "体重" + userAvgList.get(0).getWeight().getKgWeight());
                // minute holds the previous record's timeHour string and starts empty, so the
                // first record is always counted.
                if (!minute.equals(MyApp.timeHour.format(userRecord.getSignDate()))) {
                    hourCount++;
					float avgBmi = -1;
					switch (flag) {
						case 1:
							avgBmi = new BigDecimal(MyApp.RecordUnitKgLb(userRecord)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 2:
							avgBmi = userRecord.getBmi();
							break;
						case 3:
							avgBmi = new BigDecimal(MyApp.NormalUnitKgLb((float)userRecord.getLbm()/10)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 4:
							avgBmi = new BigDecimal((float)userRecord.getFatPercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 5:
							avgBmi = new BigDecimal((float)userRecord.getProteinPercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 6:
							avgBmi = new BigDecimal((float)userRecord.getMoisturePercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 7:
							avgBmi = new BigDecimal((float)userRecord.getMusclePercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 8:
							avgBmi = new BigDecimal((float)userRecord.getVisceral()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 9:
							avgBmi = new BigDecimal((float)userRecord.getBonePercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 10:
							avgBmi = userRecord.getBmr();
							break;
						case 12:
							avgBmi = userRecord.getHeartRate();
							break;

						default:
							break;
					}
                    // Only counted records add to the sum, which keeps hourSum and hourCount in
                    // step.
                    hourSum += avgBmi;
                }
                // Updated for every record, counted or not, so each record is compared with the
                // one directly before it.
                minute = MyApp.timeHour.format(userRecord.getSignDate());
            }

            // The size check keeps an empty day from dividing by a zero count; a non-empty list
            // always counts its first record. The sum is scaled by 100, cut to an int, then
            // divided by count * 100 to one decimal with HALF_UP. For 70.0 and 71.0 that gives
            // 14100 / 200 = 70.5.
            if (userAvgList.size() != 0) {
                avgWeight = new BigDecimal((int) (hourSum * 100)).divide(
                        new BigDecimal(hourCount * 100), 1,
                        BigDecimal.ROUND_HALF_UP).floatValue();
            } else {
                avgWeight = 0;
            }
        } else {
            lastNumbler = 0;
            avgWeight = 0;
        }
        // The label array has 25 entries to match the point array: R.string.time1 at index 0 and
        // 24, R.string.time2 at index 12, and blanks elsewhere.
        mCurve.SetInfo(
                new String[]{
                        activity.getString(R.string.time1),
                        "",

                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",

                        activity.getString(R.string.time2), // 12

                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",

                        activity.getString(R.string.time1) // 24

                }, weight, lastNumbler, avgWeight);
    }

    /**
     * Shared by the 7-day and 31-day views; count sets both the number of point slots and the
     * number of axis labels. Slot count - 1 is today and slot 0 is count - 1 days ago, matching
     * the label loop below.
     */
    private void recentlyCurve(CurveChartView mCurve, int count,int flag, UserRecord userNearRecord,
                               List<UserRecord> userList) {
        float avgWeight = 0;
        float lastNumbler = 0;
        // Days without a record keep a null slot.
        String[] weight = new String[count];

        if (userNearRecord != null) {
            // The ParseException comes from SpecialCalendar.getBetweenDaysForNow(). If it is
            // thrown, the rest of the block is skipped: the points filled so far and the latest
            // value remain, and the average stays 0.
            try {
                switch (flag) {
                    case 1:
                        lastNumbler = new BigDecimal(MyApp.RecordUnitKgLb(userNearRecord)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 2:
                        lastNumbler = userNearRecord.getBmi();
                        break;
                    case 3:
                        lastNumbler = new BigDecimal(MyApp.NormalUnitKgLb((float)userNearRecord.getLbm()/10)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 4:
                        lastNumbler = new BigDecimal((float)userNearRecord.getFatPercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 5:
                        lastNumbler = new BigDecimal((float)userNearRecord.getProteinPercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 6:
                        lastNumbler = new BigDecimal((float)userNearRecord.getMoisturePercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 7:
                        lastNumbler = new BigDecimal((float)userNearRecord.getMusclePercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 8:
                        lastNumbler = new BigDecimal((float)userNearRecord.getVisceral()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 9:
                        lastNumbler = new BigDecimal((float)userNearRecord.getBonePercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 10:
                        lastNumbler = userNearRecord.getBmr();
                        break;
                    case 12:
                        lastNumbler = userNearRecord.getHeartRate();
                        break;

                    default:
                        break;
                }
                for (UserRecord userRecord : userList) {
                    // days counts back from the end of the range. If getBetweenDaysForNow() gives
                    // 0 for today and 6 for six days ago, a 7-slot range puts those records in
                    // slots 6 and 0. days - 1 stays inside the array only while that difference is
                    // between 0 and count - 1.
                    int days =count- SpecialCalendar
                            .getBetweenDaysForNow(userRecord.getSignDate());
                    float avgBmi = -1;
					switch (flag) {
						case 1:
							avgBmi = new BigDecimal(MyApp.RecordUnitKgLb(userRecord)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 2:
							avgBmi = userRecord.getBmi();
							break;
						case 3:
							avgBmi = new BigDecimal(MyApp.NormalUnitKgLb((float)userRecord.getLbm()/10)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 4:
							avgBmi = new BigDecimal((float)userRecord.getFatPercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 5:
							avgBmi = new BigDecimal((float)userRecord.getProteinPercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 6:
							avgBmi = new BigDecimal((float)userRecord.getMoisturePercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 7:
							avgBmi = new BigDecimal((float)userRecord.getMusclePercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 8:
							avgBmi = new BigDecimal((float)userRecord.getVisceral()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 9:
							avgBmi = new BigDecimal((float)userRecord.getBonePercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 10:
							avgBmi = userRecord.getBmr();
							break;
						case 12:
							avgBmi = userRecord.getHeartRate();
							break;

						default:
							break;
					}
                    // Rounded again to two decimals before becoming text, so 25.3f prints as
                    // "25.3". A later record for the same day overwrites an earlier one.
                    weight[days - 1] = String.valueOf(new BigDecimal(avgBmi).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue());
                }
                // The average uses today's records from init(), not the week or month list, so
                // both ranges show the same average. The counting and skipping rules match
                // hourCurve().
                float daySum = 0;
                int dayCount = 0;
                String minute = "";
                for (UserRecord userRecord : userAvgList) {
                    Log.i("日期", MyApp.timeHour.format(userRecord.getSignDate()));
                    Log.i("日期", "体重" + userAvgList.get(0).getWeight().getKgWeight());
                    if (!minute.equals(MyApp.timeHour.format(userRecord.getSignDate()))) {
                        dayCount++;
						float avgBmi = -1;
						switch (flag) {
							case 1:
								avgBmi = new BigDecimal(MyApp.RecordUnitKgLb(userRecord)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
								break;
							case 2:
								avgBmi = userRecord.getBmi();
								break;
							case 3:
								avgBmi = new BigDecimal(MyApp.NormalUnitKgLb((float)userRecord.getLbm()/10)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
								break;
							case 4:
								avgBmi = new BigDecimal((float)userRecord.getFatPercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
								break;
							case 5:
								avgBmi = new BigDecimal((float)userRecord.getProteinPercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
								break;
							case 6:
								avgBmi = new BigDecimal((float)userRecord.getMoisturePercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
								break;
							case 7:
								avgBmi = new BigDecimal((float)userRecord.getMusclePercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
								break;
							case 8:
								avgBmi = new BigDecimal((float)userRecord.getVisceral()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
								break;
							case 9:
								avgBmi = new BigDecimal((float)userRecord.getBonePercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
								break;
							case 10:
								avgBmi = userRecord.getBmr();
								break;
							case 12:
								avgBmi = userRecord.getHeartRate();
								break;

							default:
								break;
						}
                        daySum += avgBmi;
                    }
                    minute = MyApp.timeHour.format(userRecord.getSignDate());
                }

                // Same scaled division as in hourCurve(); an empty list gives 0.
                if (userAvgList.size() != 0) {
                    avgWeight = new BigDecimal((int) (daySum * 100)).divide(
                            new BigDecimal(dayCount * 100), 1,
                            BigDecimal.ROUND_HALF_UP).floatValue();
                } else {
                    avgWeight = 0;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            lastNumbler = 0;
            avgWeight = 0;
        }

        // Slot i is dated i - count + 1 days from today, so the last slot is today. Labels go on
        // every slot for 7 days and on slots 0, 7, 14, 21 and 28 for 31. The first labelled slot
        // outside the current month and the first inside it read month-day, with +1 because MONTH
        // is zero-based; other labelled slots show the day number alone. For example, on day 10 of
        // a month, slot 0 (30 days back, previous month) gets month-day, slot 7 only its day, slot
        // 21 (day 1) month-day, and slot 28 reads "8".
        String[] mIntervals = new String[count];
        boolean isStart = false;
        boolean isEnd = false;
        for (int i = 0; i < mIntervals.length; i++) {
            // Both Calendars are created on each pass, so every offset is taken from the current
            // moment.
            Calendar calendarToday = Calendar.getInstance();
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, i - mIntervals.length + 1);
            if ((i % 7) == 0 || mIntervals.length == 7) {
                mIntervals[i] = String.valueOf(calendar.get(Calendar.DATE));
                if (calendar.get(Calendar.MONTH) != calendarToday.get(Calendar.MONTH)) {
                    if (!isEnd) {
                        isEnd = true;
                        mIntervals[i] = calendar.get(Calendar.MONTH) + 1 + "-" + calendar.get(Calendar.DATE);
                    }
                } else if (!isStart) {
                    isStart = true;
                    mIntervals[i] = calendar.get(Calendar.MONTH) + 1 + "-" + calendar.get(Calendar.DATE);
                }

            } else {
                mIntervals[i] = "";
            }

        }

        mCurve.SetInfo(
                mIntervals,
                weight, lastNumbler, avgWeight);
    }

    /**
     * Fills twelve monthly slots: slot 11 is the current month and slot 0 is eleven months back.
     * Records from the same month overwrite each other in list order.
     */
    public void yearCurve(CurveChartView mCurve,int flag, UserRecord userNearRecord,
                          List<UserRecord> userRecordList) {
        float avgWeight = 0;
        float lastNumbler = 0;
        String[] weight = new String[12];

        if (userNearRecord != null) {
            try {
                switch (flag) {
                    case 1:
                        lastNumbler = new BigDecimal(MyApp.RecordUnitKgLb(userNearRecord)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 2:
                        lastNumbler = userNearRecord.getBmi();
                        break;
                    case 3:
                        lastNumbler = new BigDecimal(MyApp.NormalUnitKgLb((float)userNearRecord.getLbm()/10)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 4:
                        lastNumbler = new BigDecimal((float)userNearRecord.getFatPercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 5:
                        lastNumbler = new BigDecimal((float)userNearRecord.getProteinPercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 6:
                        lastNumbler = new BigDecimal((float)userNearRecord.getMoisturePercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 7:
                        lastNumbler = new BigDecimal((float)userNearRecord.getMusclePercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 8:
                        lastNumbler = new BigDecimal((float)userNearRecord.getVisceral()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 9:
                        lastNumbler = new BigDecimal((float)userNearRecord.getBonePercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 10:
                        lastNumbler = userNearRecord.getBmr();
                        break;
                    case 12:
                        lastNumbler = userNearRecord.getHeartRate();
                        break;

                    default:
                        break;
                }
                for (UserRecord userRecord : userRecordList) {
                    // days counts back from 12: if getBetweenMonthsForNow() gives 0 for this
                    // month, the record goes into slot 11, and a record eleven months back goes
                    // into slot 0.
                    int days = 12 - SpecialCalendar
                            .getBetweenMonthsForNow(userRecord.getSignDate());
                    float avgBmi = -1;
					switch (flag) {
						case 1:
							avgBmi = new BigDecimal(MyApp.RecordUnitKgLb(userRecord)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 2:
							avgBmi = userRecord.getBmi();
							break;
						case 3:
							avgBmi = new BigDecimal(MyApp.NormalUnitKgLb((float)userRecord.getLbm()/10)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 4:
							avgBmi = new BigDecimal((float)userRecord.getFatPercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 5:
							avgBmi = new BigDecimal((float)userRecord.getProteinPercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 6:
							avgBmi = new BigDecimal((float)userRecord.getMoisturePercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 7:
							avgBmi = new BigDecimal((float)userRecord.getMusclePercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 8:
							avgBmi = new BigDecimal((float)userRecord.getVisceral()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 9:
							avgBmi = new BigDecimal((float)userRecord.getBonePercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 10:
							avgBmi = userRecord.getBmr();
							break;
						case 12:
							avgBmi = userRecord.getHeartRate();
							break;

						default:
							break;
					}
                    weight[days - 1] = String.valueOf(new BigDecimal(avgBmi).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue());
                }
				// The average again comes from today's records in userAvgList, so for the same
				// flag the year chart shows the same average as the day chart.
				float monthSum = 0;
				int monthCount = 0;
                String minute = "";
                for (UserRecord userRecord : userAvgList) {
                    Log.i("日期", MyApp.timeHour.format(userRecord.getSignDate()));
                    Log.i("日期", "体重" + userAvgList.get(0).getWeight().getKgWeight());
                    if (!minute.equals(MyApp.timeHour.format(userRecord.getSignDate()))) {
                        monthCount++;
						float avgBmi = -1;
						switch (flag) {
							case 1:
								avgBmi = new BigDecimal(MyApp.RecordUnitKgLb(userRecord)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
								break;
							case 2:
								avgBmi = userRecord.getBmi();
								break;
							case 3:
								avgBmi = new BigDecimal(MyApp.NormalUnitKgLb((float)userRecord.getLbm()/10)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
								break;
							case 4:
								avgBmi = new BigDecimal((float)userRecord.getFatPercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
								break;
							case 5:
								avgBmi = new BigDecimal((float)userRecord.getProteinPercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
								break;
							case 6:
								avgBmi = new BigDecimal((float)userRecord.getMoisturePercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
								break;
							case 7:
								avgBmi = new BigDecimal((float)userRecord.getMusclePercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
								break;
							case 8:
								avgBmi = new BigDecimal((float)userRecord.getVisceral()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
								break;
							case 9:
								avgBmi = new BigDecimal((float)userRecord.getBonePercent()/10).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
								break;
							case 10:
								avgBmi = userRecord.getBmr();
								break;
							case 12:
								avgBmi = userRecord.getHeartRate();
								break;

							default:
								break;
						}
                        monthSum += avgBmi;

                    }
                    minute = MyApp.timeHour.format(userRecord.getSignDate());
                }

                // An empty list gives 0 instead of dividing by a zero count.
                if (userAvgList.size() != 0) {
                    avgWeight = new BigDecimal((int) (monthSum * 100)).divide(
                            new BigDecimal(monthCount * 100), 1,
                            BigDecimal.ROUND_HALF_UP).floatValue();
                } else {
                    avgWeight = 0;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            lastNumbler = 0;
            avgWeight = 0;
        }

        // Slot i is dated i + 1 - 12 months from now, and only slots 2, 5, 8 and 11 are labelled.
        // The first labelled month in an earlier year and the first in the current year read
        // year-month; the others show the month number alone. If the current month is the fourth,
        // slot 2 (month 7 of last year) gets year-month, slot 5 shows "10", slot 8 (month 1) gets
        // year-month, and slot 11 shows "4".
        String[] mIntervals = new String[12];
        boolean isStart = false;
        boolean isEnd = false;
        for (int i = 0; i < 12; i++) {
            Calendar calendarToday = Calendar.getInstance();
            Calendar calendar = Calendar.getInstance();
            // Calendar clamps the day of month when the target month is shorter, which cannot
            // change the label, since only month and year are read.
            calendar.add(Calendar.MONTH, (i + 1) - 12);

            if (((i + 1) % 3) == 0) {

                mIntervals[i] = String.valueOf(calendar.get(Calendar.MONTH) + 1);//当前所在月份
                if (calendar.get(Calendar.YEAR) != calendarToday.get(Calendar.YEAR)) {
                    if (!isEnd) {
                        isEnd = true;
                        mIntervals[i] = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1);
                    }
                } else if (!isStart) {
                    isStart = true;
                    mIntervals[i] = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1);
                }
            } else {
                mIntervals[i] = "";
            }

        }

        mCurve.SetInfo(mIntervals, weight,
                lastNumbler, avgWeight);

    }

    /**
     * Reapplies the visibility flags in case they changed while the fragment was away.
     */
    @Override
    public void onResume() {
        super.onResume();
        curveShowLimit();

        // Registered with BroadCast.RECEIVER_PERMISSION, so only senders holding that permission
        // reach the receiver. Because registration lives in onResume(), nothing is received while
        // the fragment is paused.
        activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), BroadCast.RECEIVER_PERMISSION, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must pair with the registration in onResume(); unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        activity.unregisterReceiver(mGattUpdateReceiver);
    }
    /**
     * Both actions rebuild the fragment state through init(), which reloads the near record and
     * today's list and redraws the day range. With no handler given at registration, onReceive()
     * runs on the main thread, so those DAO queries do too.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)) {
                init();
            }else if ("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)) {
                init();
            }

        }
    };
    /**
     * Static because it needs no fragment state; its two actions must match the strings compared
     * in onReceive().
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");

        return intentFilter;
    }
}
