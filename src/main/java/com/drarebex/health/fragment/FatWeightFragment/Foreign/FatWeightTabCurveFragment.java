/*
 * Draws a set of eleven body-measurement line charts over four time ranges: the hours of today,
 * the last 7 days, the last 31 days and the last 12 months. init finds the views, sizes them and
 * shows or hides each one by the global flags in MyApp. It then loads the most recent record and a
 * list used for the average, and selects the day tab. Each tab handler fills every chart from a
 * record list that is cached per day, or re-queried each time for the hour view. A broadcast
 * receiver, registered from onResume to onPause, rebuilds everything when the selected user or the
 * unit changes.
 */
package com.drarebex.health.fragment.FatWeightFragment.Foreign;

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
 * A fragment with four CheckedTextView tabs that act as a single-choice group over the eleven
 * CurveChartView charts. All chart-building methods read the shared fields userNearRecord and
 * userAvgList, which init fills. They also read the current user and device from MyApp, so init
 * must run before any tab handler.
 */
public class FatWeightTabCurveFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = FatWeightTabCurveFragment.class.getSimpleName();
    /**
     * Cached in onCreateView and used as the Context for every DAO query, for string lookups and
     * for receiver registration. It is therefore non-null only after the view is created.
     */
    private Activity activity;
    /*曲线布局*/
    private View tabCurvetLayout;
    /**
     * One chart per measurement. The number in each name matches the curveType passed for it: 1
     * weight, 2 bmi, 3 fat weight, 4 fat, 5 protein, 6 moisture, 7 muscle, 8 uvi, 9 bone, 10 bmr,
     * 11 amr.
     */
    private CurveChartView curve1, curve2, curve3, curve4, curve5, curve6, curve7, curve8, curve9, curve10, curve11;

    /**
     * Tab buttons. onClick keeps exactly one of them checked.
     */
    private CheckedTextView curveDay, curveWeek, curveMonth, curveYear;

    /**
     * Month record list plus, in the field after it, the formatted date it was loaded on.
     * monthCheck reloads the list when it is null or when that date differs from today.
     */
    private List<UserRecord> userMonthRecordList;
    private String userMonthRecordDay;
    /**
     * Year record list and the date it was loaded on, reused by yearCheck in the same way as the
     * month pair.
     */
    private List<UserRecord> userYearRecordList;
    private String userYearRecordDay;
    /**
     * Week record list and the date it was loaded on, reused by weekCheck in the same way as the
     * month pair.
     */
    private List<UserRecord> userWeekRecordList;
    private String userWeekRecordDay;
    /**
     * Hourly records for today. This list is overwritten by every hourCheck call and is never
     * cached.
     */
    private List<UserRecord> userHourRecordList;
    /**
     * Loaded once per init. Every chart method walks it to compute the value passed to the chart
     * as tip, whichever tab is selected.
     */
    private List<UserRecord> userAvgList;
    /**
     * The record queried by init for the current user, device type and time. Its converted value
     * becomes the kg argument of each chart. When it is null, a chart gets no data points and
     * zeros for kg and tip.
     */
    private UserRecord userNearRecord;
    /**
     * A single DAO instance obtained when the fragment is constructed and used for all queries.
     */
    private User_RecordDAO user_RecordDAO = DAOFactory.getUserRecordDAOInstance();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without attaching to the container, because the returned view is added by the
        // fragment manager.
        tabCurvetLayout = inflater.inflate(R.layout.fragment_fat_weight_tab_curve_foreign,
                container, false);
        // Must be set before init, which uses it for screen width, DAO queries and resources.
        activity = getActivity();
        init();
        return tabCurvetLayout;
    }

    /**
     * Finds and wires the tab buttons and charts, then sizes the charts and applies visibility. It
     * then queries the nearest record and the average list, and finally checks the day tab, which
     * draws all charts. The receiver calls it again, so it must be safe to repeat: it rebinds the
     * same views and requeries the shared data.
     */
    private void init() {
        curveDay = (CheckedTextView) tabCurvetLayout.findViewById(R.id.curveDay);
        curveWeek = (CheckedTextView) tabCurvetLayout.findViewById(R.id.curveWeek);
        curveMonth = (CheckedTextView) tabCurvetLayout.findViewById(R.id.curveMonth);
        curveYear = (CheckedTextView) tabCurvetLayout.findViewById(R.id.curveYear);

        curveDay.setOnClickListener(this);
        curveWeek.setOnClickListener(this);
        curveMonth.setOnClickListener(this);
        curveYear.setOnClickListener(this);

        /*第一条曲线*/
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

        // One LayoutParams object is edited and reused for all eleven charts, so they all end up
        // with the same height.
        ViewGroup.LayoutParams mlp = curve1.getLayoutParams();
        // The height is two thirds of the screen width minus the value returned for 7, plus the
        // value returned for 5, all in integer pixels. Example: width 1080 with returns of 21 and
        // 15 gives (1059 * 4) / 6 + 15 = 706 + 15 = 721.
        mlp.height = ((activity.getWindowManager().getDefaultDisplay().getWidth() -
                DensityUtil.dip2px(activity, 7)) * 4) /
                6 + DensityUtil.dip2px(activity, 5);
        curve1.setLayoutParams(mlp);
        curve2.setLayoutParams(mlp);
        curve3.setLayoutParams(mlp);
        curve4.setLayoutParams(mlp);
        curve5.setLayoutParams(mlp);
        curve6.setLayoutParams(mlp);
        curve7.setLayoutParams(mlp);
        curve8.setLayoutParams(mlp);
        curve9.setLayoutParams(mlp);
        curve10.setLayoutParams(mlp);
        curve11.setLayoutParams(mlp);

        // Runs before any chart is drawn, so hidden charts are still filled with data but stay
        // GONE.
        curveShowLimit();

        // The same current time is used for the nearest-record query and the average-list query.
        // Both results stay fixed until init runs again, even though the hour list is re-queried
        // on every tab switch.
        Calendar cal = Calendar.getInstance();
        userNearRecord = user_RecordDAO.queryNearByUserDate
                (activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(), cal.getTime());
        userAvgList = user_RecordDAO.queryByUserSignDate2(activity, cal.getTime(), MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
        // init checks the day tab and draws the day view.
        onClick(curveDay);
    }

    /**
     * Applies the MyApp visibility flags to the charts. For device type 2 or 8 it first clears the
     * fat weight, protein and uvi flags in MyApp itself. The change is global and is not restored
     * here, so those charts stay hidden until other code sets the flags again. The device null
     * check only guards that step; the visibility lines run regardless.
     */
    private void curveShowLimit() {
        /*设备类型 2、8：脂肪重、uvi、蛋白质数据不显示*/
        if (MyApp.mDevice != null) {
            if (MyApp.mDevice.getDeviceType() == 2 ||
                    MyApp.mDevice.getDeviceType() == 8) {
                MyApp.fatWeiCurve = false;
                MyApp.proteinCurve = false;
                MyApp.uviCurve = false;
            }
        }
        // Each chart is VISIBLE when its flag is true and GONE otherwise, so a hidden chart takes
        // no space in the layout.
        curve1.setVisibility(MyApp.weightCurve ? View.VISIBLE : View.GONE);       //体重
        curve2.setVisibility(MyApp.bmiCurve ? View.VISIBLE : View.GONE);          //bmi
        curve3.setVisibility(MyApp.fatWeiCurve ? View.VISIBLE : View.GONE);       //体脂肪重
        curve4.setVisibility(MyApp.fatCurve ? View.VISIBLE : View.GONE);
        curve5.setVisibility(MyApp.proteinCurve ? View.VISIBLE : View.GONE);      //蛋白质
        curve6.setVisibility(MyApp.moistureCurve ? View.VISIBLE : View.GONE);     //水分
        curve7.setVisibility(MyApp.muscleCurve ? View.VISIBLE : View.GONE);       //肌肉
        curve8.setVisibility(MyApp.uviCurve ? View.VISIBLE : View.GONE);          //uvi
        curve9.setVisibility(MyApp.boneCurve ? View.VISIBLE : View.GONE);         //骨量
        curve10.setVisibility(MyApp.bmrCurve ? View.VISIBLE : View.GONE);         //基础代谢
        curve11.setVisibility(MyApp.amrCurve ? View.VISIBLE : View.GONE);         //活动代谢
    }

    /**
     * Handles both tab taps and the direct call from init with curveDay. It unchecks the other
     * three tabs before drawing, so only one tab appears selected. Any other view id does nothing.
     */
    @Override
    public void onClick(View v) {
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
     * Queries today's records by sign date for the current user and device type on every call,
     * then redraws all eleven charts with the hour layout. The nearest record and the average list
     * come from the last init.
     */
    public void hourCheck() {
        Calendar cal = Calendar.getInstance();
        // A fresh query, so new measurements show in the day view without clearing any cache.
        userHourRecordList = user_RecordDAO.queryRecentlyTimeBySignDate(activity, cal.getTime(), MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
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
        // The week, month and year lists are loaded on first use and then reused on the same day
        // until a user switch clears them, while hourCheck queries again on every call.
        String today = MyApp.defaultDF.format(new Date());
        // The date string is the cache key, so the first call after midnight reloads even if the
        // user has not changed.
        if (userWeekRecordList == null || !today.equals(userWeekRecordDay)) {
            userWeekRecordList = user_RecordDAO.queryRecentlyWeek(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
            userWeekRecordDay = today;
        }
        // A count of 7 gives a 7-slot chart. The last slot is today and the first is six days ago.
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

    /**
     * Same caching as weekCheck but with a 31-slot range. The last slot is today and the first is
     * 30 days ago.
     */
    public void monthCheck() {
        String today = MyApp.defaultDF.format(new Date());
        // Reloads when the list was cleared by a user switch or was loaded on an earlier day.
        if (userMonthRecordList == null || !today.equals(userMonthRecordDay)) {
            userMonthRecordList = user_RecordDAO.queryRecentlyMonth(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
            userMonthRecordDay = today;
        }
        // Every chart shares the same cached month list. Only the curveType selects which field is
        // plotted.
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

    /**
     * Caches the year list with the same day-based rule and draws 12 monthly slots. The last slot
     * is the current month.
     */
    public void yearCheck() {
        String today = MyApp.defaultDF.format(new Date());
        // Reloads when the list was cleared by a user switch or was loaded on an earlier day.
        if (userYearRecordList == null || !today.equals(userYearRecordDay)) {
            userYearRecordList = user_RecordDAO.queryRecentlyYear(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
            userYearRecordDay = today;
        }
        // yearCurve builds its own month labels, so no count is passed.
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
     * Fills 25 hourly slots from mList and passes them to the chart with kg from the nearest
     * record and tip from userAvgList. Slots are indexed by HOUR_OF_DAY, 0 to 23, so slot 24 only
     * carries a label. Slots with no record stay null. When r is null, every slot stays null and
     * kg and tip are 0.
     */
    private void hourCurve(CurveChartView curve, int curveType, UserRecord r, List<UserRecord> mList) {
        // Unfilled entries remain null and are passed to SetInfo as they are.
        String[] meansure1 = new String[25];
        float kg = 0;
        float tip = 0;
        if (r != null) {

            // Converts the chosen field to a display value. Weight and fat weight go through the
            // MyApp unit helpers; the latter first divides the raw value by 10. Percent-like
            // fields are divided by 10 and rounded half-up to one decimal, so a stored 235 becomes
            // 23.5. Bmi, bmr and amr are used as stored. Any curveType outside 1 to 11 leaves kg
            // at 0.
            switch (curveType) {
                case 1:
                    kg = new BigDecimal(MyApp.RecordUnitKgLb(r)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                case 2:
                    kg = r.getBmi();
                    break;
                case 3:
                    kg = new BigDecimal(MyApp.NormalUnitKgLb((float) r.getLbm()/10)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                case 4:
                    kg =new BigDecimal((float) r.getFatPercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                case 5:
                    kg = new BigDecimal((float) r.getProteinPercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                case 6:
                    kg = new BigDecimal((float) r.getMoisturePercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                case 7:
                    kg =new BigDecimal((float) r.getMusclePercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                case 8:
                    kg = new BigDecimal((float) r.getVisceral() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                case 9:
                    kg = new BigDecimal((float) r.getBonePercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                case 10:
                    kg = r.getBmr();
                    break;
                case 11:
                    kg = r.getAmr();
                    break;
            }

            // Records in the same hour write to the same slot, so the last one in list order is
            // the one plotted.
            for (UserRecord r1 : mList) {
                float weight = 0;
                switch (curveType) {
                    case 1:
                        weight = new BigDecimal(MyApp.RecordUnitKgLb(r1)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 2:
                        weight =r1.getBmi();
                        break;
                    case 3:
                        weight =new BigDecimal(MyApp.NormalUnitKgLb((float) r1.getLbm()/10)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 4:
                        weight =new BigDecimal((float) r1.getFatPercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 5:
                        weight =new BigDecimal((float) r1.getProteinPercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 6:
                        weight =new BigDecimal((float) r1.getMoisturePercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 7:
                        weight = new BigDecimal((float) r1.getMusclePercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 8:
                        weight =new BigDecimal((float) r1.getVisceral() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 9:
                        weight = new BigDecimal((float) r1.getBonePercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 10:
                        weight = r1.getBmr();
                        break;
                    case 11:
                        weight = r1.getAmr();
                        break;
                    default:
                        weight = -1;
                        break;
                }
                Calendar cal = Calendar.getInstance();
                cal.setTime(r1.getSignDate());
                // A record at 13:40 lands in slot 13, and one at 00:05 lands in slot 0.
                int day = cal.get(Calendar.HOUR_OF_DAY);
                meansure1[day] = String.valueOf(weight);
            }
            // Averages userAvgList while skipping runs of records whose sign dates format to the
            // same timeHour string. Only the first record of each run is added. A record is
            // compared only with the one just before it, so equal times count once only when they
            // are adjacent.
            String time = "";
            float daySum=0;
            int Size=0;
            for (UserRecord r1 : userAvgList) {
                Log.i("日期", MyApp.timeHour.format(r1.getSignDate()));
                Log.i("日期", "体重" + userAvgList.get(0).getWeight().getKgWeight() + "");
                // A new time adds one to Size before the value is known. A zero value is then
                // taken back out of the count, so it does not pull the average down.
                if (!time.equals(MyApp.timeHour.format(r1.getSignDate()))) {
                    Size++;
                    float i = 0;
                    switch (curveType) {
                        case 1:
                            i = new BigDecimal(MyApp.RecordUnitKgLb(r1)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 2:
                            i =r1.getBmi();
                            break;
                        case 3:
                            i =new BigDecimal(MyApp.NormalUnitKgLb((float) r1.getLbm()/10)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 4:
                            i = new BigDecimal((float) r1.getFatPercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 5:
                            i = new BigDecimal((float) r1.getProteinPercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 6:
                            i = new BigDecimal((float) r1.getMoisturePercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 7:
                            i =new BigDecimal((float) r1.getMusclePercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 8:
                            i = new BigDecimal((float) r1.getVisceral() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 9:
                            i = new BigDecimal((float) r1.getBonePercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 10:
                            i = r1.getBmr();
                            break;
                        case 11:
                            i = r1.getAmr();
                            break;
                        default:
                            i = -1;
                            break;
                    }
                    daySum=i+daySum;
                    Log.d(TAG, "hourCurve: daySum"+daySum+" Num:"+i);
                    if(i==0){
                        Size--;
                    }
                }
                time = MyApp.timeHour.format(r1.getSignDate());
            }

            // The sum is multiplied by 100, truncated to int, and divided by Size * 100 to one
            // decimal, half-up. Example: values 70.5, 0, 71.0 and 72.0 at distinct times give
            // daySum 213.5 and Size 3, so 21350 / 300 = 71.17, which rounds to 71.2. An empty list
            // or all zeros gives 0 without dividing.
            if (userAvgList.size()==0||Size==0){
                tip=0;
            }else tip=new BigDecimal((int)(daySum*100)).divide(new BigDecimal(Size*100),1,BigDecimal.ROUND_HALF_UP).floatValue();
        }

        // Label strings placed at the start, middle and end of the hour axis.
        String gao = activity.getString(R.string.time1);
        String di = activity.getString(R.string.time2);

        // Has 25 entries to line up with the 25 value slots: position 0 and position 24 share the
        // first label, and position 12 holds the second.
        String[] meansure2 = {gao, "", "", "", "", "", "", "", "", "", "", "", di, "", "", "", "", "", "", "", "", "", "", "", gao};
        // The argument order is axis labels, slot values, then kg and tip. recentlyCurve and
        // yearCurve use the same order.
        curve.SetInfo(meansure2, meansure1, kg, tip);
    }

    /**
     * Builds a count-slot daily chart. Each record goes to slot count minus its day distance from
     * now, minus one, so today goes to slot count - 1. A record must be fewer than count days away
     * for its index to lie in the array. Values are rounded again to two decimals before being
     * stored as strings.
     */
    private void recentlyCurve(CurveChartView curve, int count, int curveType, UserRecord r, List<UserRecord> mList) {
        String[] meansure1 = new String[count];
        float kg = 0;
        float tip = 0;
        // Only ParseException is caught. If it is thrown, the slots and kg already set stay as
        // they are, tip keeps whatever it has, and the labels below are still built and passed to
        // the chart.
        try {
            if (r != null) {
                switch (curveType) {
                    case 1:
                        kg = new BigDecimal(MyApp.RecordUnitKgLb(r)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 2:
                        kg =r.getBmi();
                        break;
                    case 3:
                        kg =new BigDecimal(MyApp.NormalUnitKgLb((float) r.getLbm()/10)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 4:
                        kg = new BigDecimal((float) r.getFatPercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 5:
                        kg =new BigDecimal((float) r.getProteinPercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 6:
                        kg = new BigDecimal((float) r.getMoisturePercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 7:
                        kg =new BigDecimal((float) r.getMusclePercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 8:
                        kg = new BigDecimal((float) r.getVisceral() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 9:
                        kg = new BigDecimal((float) r.getBonePercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 10:
                        kg = r.getBmr();
                        break;
                    case 11:
                        kg = r.getAmr();
                        break;
                }

                for (UserRecord r1 : mList) {
                    // With count 7, a record from today gives day 7, stored at index 6. A record
                    // from six days ago gives day 1, stored at index 0.
                    int day = count - SpecialCalendar.getBetweenDaysForNow(r1.getSignDate());
                    float weight = 0;
                    switch (curveType) {
                        case 1:
                            weight = new BigDecimal(MyApp.RecordUnitKgLb(r1)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 2:
                            weight =r1.getBmi();
                            break;
                        case 3:
                            weight =new BigDecimal(MyApp.NormalUnitKgLb((float) r1.getLbm()/10)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 4:
                            weight = new BigDecimal((float) r1.getFatPercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 5:
                            weight =new BigDecimal((float) r1.getProteinPercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 6:
                            weight = new BigDecimal((float) r1.getMoisturePercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 7:
                            weight =new BigDecimal((float) r1.getMusclePercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 8:
                            weight = new BigDecimal((float) r1.getVisceral() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 9:
                            weight =new BigDecimal((float) r1.getBonePercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 10:
                            weight = r1.getBmr();
                            break;
                        case 11:
                            weight = r1.getAmr();
                            break;
                        default:
                            weight = -1;
                            break;
                    }
                    // Several records on one day share a slot, so the last one in list order wins.
                    meansure1[day - 1] = String.valueOf(new BigDecimal(weight).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                }

                String time = "";
                float daySum=0;
                int Size=0;
                // Same de-duplicated averaging of userAvgList as in hourCurve, so tip is the same
                // for every tab of a given chart.
                for (UserRecord r1 : userAvgList) {
                    Log.i("日期", MyApp.timeHour.format(r1.getSignDate()));
                    Log.i("日期", "体重" + userAvgList.get(0).getWeight().getKgWeight() + "");
                    if (!time.equals(MyApp.timeHour.format(r1.getSignDate()))) {
                        Size++;
                        float i = 0;
                        switch (curveType) {
                            case 1:
                                i = new BigDecimal(MyApp.RecordUnitKgLb(r1)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                                break;
                            case 2:
                                i =r1.getBmi();
                                break;
                            case 3:
                                i =new BigDecimal(MyApp.NormalUnitKgLb((float) r1.getLbm()/10)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                                break;
                            case 4:
                                i = new BigDecimal((float) r1.getFatPercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                                break;
                            case 5:
                                i = new BigDecimal((float) r1.getProteinPercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                                break;
                            case 6:
                                i = new BigDecimal((float) r1.getMoisturePercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                                break;
                            case 7:
                                i =new BigDecimal((float) r1.getMusclePercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                                break;
                            case 8:
                                i = new BigDecimal((float) r1.getVisceral() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                                break;
                            case 9:
                                i = new BigDecimal((float) r1.getBonePercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                                break;
                            case 10:
                                i = r1.getBmr();
                                break;
                            case 11:
                                i = r1.getAmr();
                                break;
                            default:
                                i = -1;
                                break;
                        }

                        daySum=i+daySum;
                        if(i==0){
                            Size--;
                        }
                    }
                    time = MyApp.timeHour.format(r1.getSignDate());
                }

                // Same guard and formula as in hourCurve: truncate daySum * 100, divide by Size *
                // 100, and round half-up to one decimal. Returns 0 when nothing nonzero was
                // counted.
                if (userAvgList.size()==0||Size==0){
                    tip=0;
                }else tip=new BigDecimal((int)(daySum*100)).divide(new BigDecimal(Size*100),1,BigDecimal.ROUND_HALF_UP).floatValue();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Labels every seventh slot from slot 0, or every slot when count is 7. The first labelled
        // slot in an earlier month and the first in the current month show month-day; all other
        // labels show only the day. Example: with count 31 on the 10th of March in a non-leap
        // year, slots 0, 7, 14, 21 and 28 read 2-8, 15, 22, 3-1 and 8.
        String[] meansure2 = new String[count];
        int flagm_z = 0;            // 其他月份是否已标出“月-日”
        int flagy_z = 0;            // 本月是否已标出“月-日”
        for (int i = 0; i < count; i++) {
            Calendar now = Calendar.getInstance();
            Calendar y = Calendar.getInstance();
            // Offsets today by i - count + 1 days, so slot 0 is count - 1 days back and the last
            // slot is today. It matches the value indexing above.
            y.add(Calendar.DAY_OF_MONTH, i - count + 1);

            if (i % 7 == 0 || count == 7) {
                meansure2[i] = String.valueOf(y.get(Calendar.DAY_OF_MONTH));

                if (y.get(Calendar.MONTH) != now.get(Calendar.MONTH)) {
                    if (flagm_z == 0) {
                        // Calendar.MONTH counts from 0, hence the + 1 in the displayed month.
                        meansure2[i] = (y.get(Calendar.MONTH) + 1) + "-" + y.get(Calendar.DAY_OF_MONTH);
                        flagm_z = 1;
                    }
                } else if (flagy_z == 0) {
                    meansure2[i] = (y.get(Calendar.MONTH) + 1) + "-" + y.get(Calendar.DAY_OF_MONTH);
                    flagy_z = 1;
                }
            } else {
                meansure2[i] = "";
            }
        }

        curve.SetInfo(meansure2, meansure1, kg, tip);
    }

    /**
     * Builds a 12-slot monthly chart. Each record goes to slot 12 minus its month distance from
     * now, minus one, so the current month is index 11. A record must be fewer than 12 months away
     * to fit in the array. kg and tip are computed exactly as in the other two chart methods.
     */
    public void yearCurve(CurveChartView curve, int curveType, UserRecord r, List<UserRecord> mList) {
        String[] meansure1 = new String[12];
        float kg = 0;
        float tip = 0;
        try {
            if (r != null) {

                switch (curveType) {
                    case 1:
                        kg =new BigDecimal(MyApp.RecordUnitKgLb(r)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 2:
                        kg =r.getBmi();
                        break;
                    case 3:
                        kg = new BigDecimal(MyApp.NormalUnitKgLb((float) r.getLbm()/10)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 4:
                        kg = new BigDecimal((float) r.getFatPercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 5:
                        kg =new BigDecimal((float) r.getProteinPercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 6:
                        kg = new BigDecimal((float) r.getMoisturePercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 7:
                        kg =new BigDecimal((float) r.getMusclePercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 8:
                        kg = new BigDecimal((float) r.getVisceral() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 9:
                        kg = new BigDecimal((float) r.getBonePercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 10:
                        kg = r.getBmr();
                        break;
                    case 11:
                        kg = r.getAmr();
                        break;
                }

                for (UserRecord r1 : mList) {
                    // A record from this month gives month 12, stored at index 11. A record from
                    // eleven months ago gives month 1, stored at index 0.
                    int month = 12 - SpecialCalendar.getBetweenMonthsForNow(r1.getSignDate());
                    float weight = 0;
                    switch (curveType) {
                        case 1:
                            weight = new BigDecimal(MyApp.RecordUnitKgLb(r1)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 2:
                            weight =r1.getBmi();
                            break;
                        case 3:
                            weight = new BigDecimal(MyApp.NormalUnitKgLb((float) r1.getLbm()/10)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 4:
                            weight = new BigDecimal((float) r1.getFatPercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 5:
                            weight =new BigDecimal((float) r1.getProteinPercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 6:
                            weight = new BigDecimal((float) r1.getMoisturePercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 7:
                            weight = new BigDecimal((float) r1.getMusclePercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 8:
                            weight = new BigDecimal((float) r1.getVisceral() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 9:
                            weight = new BigDecimal((float) r1.getBonePercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 10:
                            weight = r1.getBmr();
                            break;
                        case 11:
                            weight = r1.getAmr();
                            break;
                        default:
                            weight = -1;
                            break;
                    }
                    // All records in one month share a slot, so the last one in list order is the
                    // one plotted, not a monthly mean.
                    meansure1[month - 1] = String.valueOf(new BigDecimal(weight).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                }

                String time = "";
                float daySum=0;
                int Size=0;
                // Same de-duplicated averaging of userAvgList as the other chart methods,
                // including the step that takes zero values back out of the count.
                for (UserRecord r1 : userAvgList) {
                    Log.i("日期", MyApp.timeHour.format(r1.getSignDate()));
                    Log.i("日期", "体重" + userAvgList.get(0).getWeight().getKgWeight() + "");
                    if (!time.equals(MyApp.timeHour.format(r1.getSignDate()))) {
                        Size++;
                        float i = 0;
                        switch (curveType) {
                            case 1:
                                i = new BigDecimal(MyApp.RecordUnitKgLb(r1)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                                break;
                            case 2:
                                i =r1.getBmi();
                                break;
                            case 3:
                                i =new BigDecimal(MyApp.NormalUnitKgLb((float) r1.getLbm()/10)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                                break;
                            case 4:
                                i = new BigDecimal((float) r1.getFatPercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                                break;
                            case 5:
                                i = new BigDecimal((float) r1.getProteinPercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                                break;
                            case 6:
                                i = new BigDecimal((float) r1.getMoisturePercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                                break;
                            case 7:
                                i =new BigDecimal((float) r1.getMusclePercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                                break;
                            case 8:
                                i = new BigDecimal((float) r1.getVisceral() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                                break;
                            case 9:
                                i = new BigDecimal((float) r1.getBonePercent() / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                                break;
                            case 10:
                                i = r1.getBmr();
                                break;
                            case 11:
                                i = r1.getAmr();
                                break;
                            default:
                                i = -1;
                                break;
                        }
                        daySum=i+daySum;
                        if(i==0){
                            Size--;
                        }
                    }
                    time = MyApp.timeHour.format(r1.getSignDate());
                }

                // Same guard and rounding as before. tip stays 0 when the list is empty or holds
                // only zero values.
                if (userAvgList.size()==0||Size==0){
                    tip=0;
                }else tip=new BigDecimal((int)(daySum*100)).divide(new BigDecimal(Size*100),1,BigDecimal.ROUND_HALF_UP).floatValue();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Labels slots 2, 5, 8 and 11, which is every third month ending at the current month. The
        // first labelled month in an earlier year and the first in the current year show
        // year-month. Example: if the current month is May, the labels read previous-year-8, 11,
        // current-year-2 and 5.
        String[] meansure2 = new String[12];
        int fyear = 0;
        int yy = 0;
        for (int i = 0; i < 12; i++) {
            Calendar now = Calendar.getInstance();
            Calendar y = Calendar.getInstance();
            // Slot i is i - 11 months from now, so slot 11 is the current month, matching the
            // value indexing.
            y.add(Calendar.MONTH, i - 11);
            if ((i + 1) % 3 == 0) {
                meansure2[i] = String.valueOf(y.get(Calendar.MONTH) + 1);
                if (y.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
                    if (fyear == 0) {
                        meansure2[i] = y.get(Calendar.YEAR) + "-" + (y.get(Calendar.MONTH) + 1);
                        fyear = 1;
                    }
                } else if (yy == 0) {
                    meansure2[i] = y.get(Calendar.YEAR) + "-" + (y.get(Calendar.MONTH) + 1);
                    yy = 1;
                }
            } else {
                meansure2[i] = "";
            }
        }
        curve.SetInfo(meansure2, meansure1, kg, tip);
    }

    /**
     * Applies the visibility flags again in case they changed while the fragment was paused. The
     * receiver is registered with a sender permission, so only broadcasts from holders of
     * BroadCast.RECEIVER_PERMISSION are delivered.
     */
    @Override
    public void onResume() {
        super.onResume();
        curveShowLimit();
        activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), BroadCast.RECEIVER_PERMISSION, null);
    }

    @Override
    public void onPause() {
        // Paired with the registration in onResume. The receiver is active only while the fragment
        // is resumed.
        super.onPause();
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    //=========================================================================================
    //---------------------------- 广播监听  Start  --------------------------------------------
    //=========================================================================================
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A user switch clears the three cached lists, so the next week, month or year check
            // queries for the new user. init then requeries the nearest record and the average
            // list and redraws the day tab.
            if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)) {
                userWeekRecordList = null;
                userMonthRecordList = null;
                userYearRecordList = null;
                init();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)) {
                // A unit change keeps the cached lists, because the records themselves are
                // unchanged. Values are converted from them again each time a tab is drawn, and
                // init redraws the day tab with the new unit.
                init();
            }
        }
    };

    /**
     * Static and rebuilt on each onResume. It lists exactly the two actions the receiver handles.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");
        return intentFilter;
    }
    //=========================================================================================
    //--------------------------- 广播监听  End ------------------------------------------------
    //=========================================================================================

}
