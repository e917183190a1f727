package com.drarebex.health;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_RecordDAO;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.entity.UserRecord;
import com.util.Calendar.SpecialCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The record queries the home, report, curve and history tabs and the history sync make, on the
 * app's own Info.db: per user and device type, windows of whole local days, newest/nearest picks.
 * Each record is told apart by its kg weight.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordQueriesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final User_RecordDAO dao = DAOFactory.getUserRecordDAOInstance();

    private static final int USER = 1, OTHER_USER = 2, TYPE = 3, OTHER_TYPE = 2;

    /** daysBack days from today (negative: ahead) at h:m:s local time. */
    private static Date day(int daysBack, int h, int m, int s) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysBack);
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, m);
        c.set(Calendar.SECOND, s);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private static Date date(String text) throws Exception {
        return MyApp.defaultDF2.parse(text);
    }

    private void put(int user, int type, Date at, float kg) {
        UserRecord r = new UserRecord();
        r.setUserId(user);
        r.setDataType(type);
        r.setSignDate(at);
        CountWeight w = new CountWeight();
        w.setKgWeight(kg, true);
        r.setWeight(w);
        dao.insert(ctx, r);
    }

    private static List<Float> kgs(List<UserRecord> records) {
        List<Float> out = new ArrayList<>();
        for (UserRecord r : records) {
            out.add(r.getWeight().getKgWeight());
        }
        return out;
    }

    private static List<Float> list(float... kgs) {
        List<Float> out = new ArrayList<>();
        for (float kg : kgs) {
            out.add(kg);
        }
        return out;
    }

    private static Float kg(UserRecord r) {
        return r == null ? null : r.getWeight().getKgWeight();
    }

    @Test
    public void curveWindowsAreWholeDaysEndingTodayAndFitTheChartSlots() throws Exception {
        Calendar yearStart = Calendar.getInstance();
        yearStart.setTime(day(0, 0, 0, 0));
        yearStart.set(Calendar.DAY_OF_MONTH, 1);
        yearStart.add(Calendar.MONTH, -11);
        put(USER, TYPE, new Date(yearStart.getTimeInMillis() - 1000), 40f);   // before the year
        put(USER, TYPE, yearStart.getTime(), 41f);                            // first of the year
        put(USER, TYPE, day(31, 23, 59, 59), 42f);                            // before the month
        put(USER, TYPE, day(30, 0, 0, 0), 43f);                               // first of the month
        put(USER, TYPE, day(7, 23, 59, 59), 44f);                             // before the week
        put(USER, TYPE, day(6, 0, 0, 0), 45f);                                // first of the week
        put(USER, TYPE, day(0, 0, 0, 0), 46f);
        put(USER, TYPE, day(0, 23, 59, 59), 47f);                             // last of today
        put(USER, TYPE, day(-1, 0, 0, 0), 48f);                               // tomorrow
        put(OTHER_USER, TYPE, day(0, 9, 0, 0), 90f);
        put(USER, OTHER_TYPE, day(0, 9, 0, 0), 91f);

        List<UserRecord> week = dao.queryRecentlyWeek(ctx, USER, TYPE);
        List<UserRecord> month = dao.queryRecentlyMonth(ctx, USER, TYPE);
        List<UserRecord> year = dao.queryRecentlyYear(ctx, USER, TYPE);
        assertEquals(list(45, 46, 47), kgs(week));
        assertEquals(list(43, 44, 45, 46, 47), kgs(month));
        assertEquals(list(41, 42, 43, 44, 45, 46, 47), kgs(year));
        // The day list (hour curve, its average) and the same day through queryRecordDate.
        assertEquals(list(46, 47), kgs(dao.queryRecentlyTimeBySignDate(ctx, day(0, 12, 0, 0), USER, TYPE)));
        assertEquals(list(46, 47), kgs(dao.queryByUserSignDate2(ctx, day(0, 12, 0, 0), USER, TYPE)));
        assertEquals(list(46, 47), kgs(dao.queryRecordDate(ctx, USER, TYPE, day(0, 12, 0, 0), day(0, 12, 0, 0))));
        assertEquals(list(45, 46, 47), kgs(dao.queryRecordDate(ctx, USER, TYPE, day(6, 12, 0, 0), day(0, 12, 0, 0))));

        // Each record lands in a slot the chart has: count - daysBack in 1..count, 12 - monthsBack in 1..12.
        for (UserRecord r : week) {
            int slot = 7 - SpecialCalendar.getBetweenDaysForNow(r.getSignDate());
            assertTrue("week slot " + slot, slot >= 1 && slot <= 7);
        }
        for (UserRecord r : month) {
            int slot = 31 - SpecialCalendar.getBetweenDaysForNow(r.getSignDate());
            assertTrue("month slot " + slot, slot >= 1 && slot <= 31);
        }
        for (UserRecord r : year) {
            int slot = 12 - SpecialCalendar.getBetweenMonthsForNow(r.getSignDate());
            assertTrue("year slot " + slot, slot >= 1 && slot <= 12);
        }
    }

    @Test
    public void nearestAndNewestPicks() throws Exception {
        put(USER, TYPE, date("2023-05-09 20:00:00"), 60f);
        put(USER, TYPE, date("2023-05-10 07:00:00"), 61f);
        put(USER, TYPE, date("2023-05-10 09:00:00"), 62f);
        put(USER, TYPE, date("2023-05-10 18:00:00"), 63f);
        put(USER, OTHER_TYPE, date("2023-05-10 08:30:00"), 92f);
        put(OTHER_USER, TYPE, date("2023-05-10 08:45:00"), 93f);

        // The report and home tabs: newest at or before the moment.
        assertEquals(61f, kg(dao.queryNearByUserDate(ctx, USER, TYPE, date("2023-05-10 08:59:59"))), 0f);
        assertEquals(62f, kg(dao.queryNearByUserDate(ctx, USER, TYPE, date("2023-05-10 09:00:00"))), 0f);
        assertNull(dao.queryNearByUserDate(ctx, USER, TYPE, date("2023-05-09 19:59:59")));
        // The year curve's compare: newest within both ends.
        assertEquals(61f, kg(dao.queryNearByUserDate(ctx, USER, TYPE, date("2023-05-09 00:00:00"), date("2023-05-10 08:00:00"))), 0f);
        assertNull(dao.queryNearByUserDate(ctx, USER, TYPE, date("2023-05-10 10:00:00"), date("2023-05-10 17:59:59")));
        // The day curve's compare: newest of that day up to the moment, not the day before.
        assertEquals(61f, kg(dao.queryNearByUserDay(ctx, USER, TYPE, date("2023-05-10 08:00:00"))), 0f);
        assertNull(dao.queryNearByUserDay(ctx, USER, TYPE, date("2023-05-10 06:59:59")));
        // The fat check's last reading: (context, type, user), newest of that type.
        assertEquals(63f, kg(dao.getLastScaleRecord(ctx, TYPE, USER)), 0f);
        assertEquals(92f, kg(dao.getLastScaleRecord(ctx, OTHER_TYPE, USER)), 0f);
        // The history sync reads all of a user's records of the type, newest first.
        assertEquals(list(63, 62, 61, 60), kgs(dao.queryByUser(ctx, USER, TYPE)));
    }

    @Test
    public void historyMonths() throws Exception {
        put(USER, TYPE, date("2023-02-28 23:59:59"), 50f);
        put(USER, TYPE, date("2023-03-01 00:00:00"), 51f);
        put(USER, TYPE, date("2023-03-31 23:59:59"), 53f);
        put(USER, TYPE, date("2023-03-15 12:00:00"), 52f);
        put(USER, TYPE, date("2023-04-01 00:00:00"), 54f);
        put(USER, OTHER_TYPE, date("2023-05-01 00:00:00"), 91f);

        // The month gallery: the newest record of each month, oldest month first (the last is selected).
        assertEquals(list(50, 53, 54), kgs(dao.queryIntervalMonth(ctx, USER, TYPE)));
        // The history list of the month picked, newest first.
        assertEquals(list(53, 52, 51), kgs(dao.queryByUserSignDate(ctx, date("2023-03-15 00:00:00"), USER, TYPE)));
        // Run by the history tabs: the 31 days ending with the day of the month's newest record.
        assertEquals(list(51, 52, 53), kgs(dao.queryRecentlyMonthForDate(ctx, USER, TYPE, date("2023-03-31 10:00:00"))));
        // The list reload after a delete: both days whole.
        assertEquals(list(50, 51), kgs(dao.queryRecordDate(ctx, USER, TYPE, date("2023-02-28 23:00:00"), date("2023-03-01 00:00:00"))));
    }

    @Test
    public void storedValuesAndDeletes() throws Exception {
        UserRecord r = new UserRecord();
        r.setUserId(USER);
        r.setDataType(TYPE);
        r.setSignDate(date("2023-06-01 08:15:30"));
        CountWeight w = new CountWeight();
        w.setKgWeight(70.3f, true);
        r.setWeight(w);
        r.setBmi(22.9f);
        r.setFatPercent(235);
        r.setBmr(1649);
        r.setU_id("7");
        r.setBirthDate(date("1993-04-02 00:00:00"));
        r.getCountHeight().setCmHeight(175, 1);
        dao.insert(ctx, r);
        put(USER, TYPE, date("2023-06-01 08:15:31"), 71f);
        put(USER, OTHER_TYPE, date("2023-06-02 08:00:00"), 91f);

        UserRecord back = dao.queryByUser(ctx, USER, TYPE).get(1);
        assertEquals(date("2023-06-01 08:15:30"), back.getSignDate());
        assertEquals(70.3f, back.getWeight().getKgWeight(), 0f);
        assertEquals(155.0f, back.getWeight().getLbWeight(), 0f);
        assertEquals(11, back.getWeight().getStWeight());
        assertEquals(1.0f, back.getWeight().getStlbWeight(), 0f);
        assertEquals(22.9f, back.getBmi(), 0f);
        assertEquals(235f, back.getFatPercent(), 0f);
        assertEquals(1649, back.getBmr());
        assertEquals("7", back.getU_id());
        assertEquals(date("1993-04-02 00:00:00"), back.getBirthDate());
        assertEquals(175, back.getCountHeight().getCmHeight());
        assertEquals(89, back.getCountHeight().getInHeight());

        // The sync drops a local record at the very second of a synced one.
        dao.deleteByTime(ctx, MyApp.defaultDF2.format(date("2023-06-01 08:15:30")));
        assertEquals(list(71), kgs(dao.queryByUser(ctx, USER, TYPE)));
        // The history delete removes one record by id.
        put(USER, TYPE, date("2023-06-03 08:00:00"), 72f);
        dao.deleteById(ctx, dao.queryByUser(ctx, USER, TYPE).get(0).getId());
        assertEquals(list(71), kgs(dao.queryByUser(ctx, USER, TYPE)));
        // Before rewriting, the sync removes all of the user's records, of every type.
        put(OTHER_USER, TYPE, date("2023-06-04 08:00:00"), 94f);
        dao.deleteByUserId(ctx, USER);
        assertEquals(0, dao.queryByUser(ctx, USER, TYPE).size());
        assertEquals(0, dao.queryByUser(ctx, USER, OTHER_TYPE).size());
        assertEquals(list(94), kgs(dao.queryByUser(ctx, OTHER_USER, TYPE)));
    }

    /** An install from before version 3 opens: its user and record are carried into the new tables. */
    @Test
    public void aVersion2DatabaseIsUpgraded() throws Exception {
        boolean newApp = MyApp.IsNewApp;
        ctx.deleteDatabase("Info.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("Info.db"), null);
        old.execSQL("CREATE TABLE user_info(id integer PRIMARY KEY, name varchar, sex int, birthdate varchar, height int,"
                + " cmheight int, ftheight int, inheight int, target_kgweight numeric, target_lbweight numeric,"
                + " target_stweight int, target_stlbweight numeric, current_kgweight numeric)");
        old.execSQL("CREATE TABLE user_record(id integer PRIMARY KEY, user_id int, sign_date varchar, style_type int,"
                + " kgweight float, lbweight float, stweight int, stlbweight float, bmi float, fat_percent float,"
                + " calories int, moisture_percent float, muscle_percent float, bone_percent float)");
        old.execSQL("CREATE TABLE heart_rate_record(id integer PRIMARY KEY)");
        old.execSQL("CREATE TABLE system_log(id integer PRIMARY KEY)");
        old.execSQL("INSERT INTO user_info VALUES(1, 'Anna', 0, '1990-5-7', 165, 165, 5, 5, 60, 132, 9, 6, 61)");
        old.execSQL("INSERT INTO user_record VALUES(1, 1, '2015-3-4', 2, 61, 134.5, 9, 8.5, 22.4, 2.5, 1400, 5.5, 4, 0.3)");
        old.setVersion(2);
        old.close();
        try {
            UserInfo anna = DAOFactory.getUserInfoDAOInstance().queryById(ctx, 1);
            assertEquals("Anna", anna.getName());
            assertEquals(1, anna.getSex());
            assertEquals(date("1990-05-07 00:00:00"), anna.getBirthDate());
            UserRecord record = dao.queryByUser(ctx, 1, 2).get(0);
            assertEquals(date("2015-03-04 00:00:00"), record.getSignDate());
            assertEquals(61f, record.getWeight().getKgWeight(), 0f);
            assertEquals(25f, record.getFatPercent(), 0f);
            assertEquals(1400, record.getBmr());
        } finally {
            MyApp.IsNewApp = newApp;
        }
    }
}
