package com.drarebex.health.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.drarebex.health.dbconnect.DBHelper;
import com.drarebex.health.dbconnect.SQLiteDBHelper;
import com.drarebex.health.entity.CountHeight;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.entity.UserRecord;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Every method opens its own helper and closes it before returning. Values are bound as
 * parameters. The int the list and queryNearBy methods take after the user id (named intervalNum,
 * numDay or num in User_RecordDAO) is the device type, matched against the dataType column, as
 * every caller passes MyApp.mDevice.getDeviceType() there.
 *
 * Time windows are whole calendar days in local time: "the day of d" runs from 00:00:00 of d up
 * to, not including, 00:00:00 of the next day. Lists come oldest first unless a method says
 * otherwise; the queryNearBy methods and getLastScaleRecord return the newest record in their
 * window, or null when there is none.
 */
public class User_RecordDAOImpl implements User_RecordDAO {

    /**
     * Format of sign_date and birthdate. Because it runs from year down to second, comparing the
     * stored text compares the times.
     */
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    private static final String TABLE = "user_record";
    private static final String BY_USER_AND_TYPE = "[user_id]=? and [dataType]=?";
    private static final String IN_WINDOW = " and [sign_date]>=? and [sign_date]<?";
    private static final String OLDEST_FIRST = " order by [sign_date] asc, [id] asc";
    private static final String NEWEST_FIRST = " order by [sign_date] desc, [id] desc";

    /**
     * The last 7 days: today and the 6 days before.
     */
    @Override
    public List<UserRecord> queryRecentlyWeek(Context context, int user_id, int intervalNum) {
        Date now = new Date();
        return queryWindow(context, user_id, intervalNum, dayStart(now, -6), dayStart(now, 1));
    }

    /**
     * The last 31 days: today and the 30 days before.
     */
    @Override
    public List<UserRecord> queryRecentlyMonth(Context context, int user_id, int intervalNum) {
        Date now = new Date();
        return queryWindow(context, user_id, intervalNum, dayStart(now, -30), dayStart(now, 1));
    }

    /**
     * The last 12 calendar months: from the first day of the month 11 months back to today.
     */
    @Override
    public List<UserRecord> queryRecentlyYear(Context context, int user_id, int intervalNum) {
        Date now = new Date();
        return queryWindow(context, user_id, intervalNum, monthStart(now, -11), dayStart(now, 1));
    }

    /**
     * One record per calendar month that has records: the newest of that month, months oldest
     * first.
     */
    @Override
    public List<UserRecord> queryIntervalMonth(Context context, int userId, int intervalNum) {
        LinkedHashMap<String, UserRecord> months = new LinkedHashMap<String, UserRecord>();
        for (UserRecord record : queryByUserOrdered(context, userId, intervalNum, OLDEST_FIRST)) {
            if (record.getSignDate() == null) {
                continue;
            }
            Calendar c = Calendar.getInstance();
            c.setTime(record.getSignDate());
            // A later record of the same month replaces the earlier one but keeps its place.
            months.put(c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH), record);
        }
        return new ArrayList<UserRecord>(months.values());
    }

    /**
     * The 31 days ending with the day of endDate.
     */
    @Override
    public List<UserRecord> queryRecentlyMonthForDate(Context context, int userId, int numDay, Date endDate) {
        return queryWindow(context, userId, numDay, dayStart(endDate, -30), dayStart(endDate, 1));
    }

    /**
     * The calendar month of endDate, from its first day to the day of endDate.
     */
    @Override
    public List<UserRecord> queryRecentlyMonthForDate2(Context context, int userId, int intervalNum, Date endDate) {
        return queryWindow(context, userId, intervalNum, monthStart(endDate, 0), dayStart(endDate, 1));
    }

    /**
     * The day of dt.
     */
    @Override
    public List<UserRecord> queryRecentlyTimeBySignDate(Context context, Date dt, int userId, int num) {
        return queryWindow(context, userId, num, dayStart(dt, 0), dayStart(dt, 1));
    }

    /**
     * Newest record from the first day of the month 11 months before dt up to dt.
     */
    @Override
    public UserRecord queryNearByUserMonth(Context context, int user_id, int intervalNum, Date dt) {
        return queryNewest(context, user_id, intervalNum, monthStart(dt, -11), dt);
    }

    /**
     * Newest record from the start of the day 6 days before dt up to dt.
     */
    @Override
    public UserRecord queryNearByUserWeek(Context context, int user_id, int intervalNum, Date dt) {
        return queryNewest(context, user_id, intervalNum, dayStart(dt, -6), dt);
    }

    /**
     * Newest record of the day of dt up to dt.
     */
    @Override
    public UserRecord queryNearByUserDay(Context context, int user_id, int intervalNum, Date dt) {
        return queryNewest(context, user_id, intervalNum, dayStart(dt, 0), dt);
    }

    /**
     * Newest record signed at or before dt.
     */
    @Override
    public UserRecord queryNearByUserDate(Context context, int user_id, int intervalNum, Date dt) {
        return querySingle(context, "select * from user_record where " + BY_USER_AND_TYPE
                        + " and [sign_date]<=?" + NEWEST_FIRST + " limit 1",
                String.valueOf(user_id), String.valueOf(intervalNum), df.format(dt));
    }

    /**
     * Newest record signed from dt1 to dt2, both included.
     */
    @Override
    public UserRecord queryNearByUserDate(Context context, int user_id, int intervalNum, Date dt1, Date dt2) {
        return queryNewest(context, user_id, intervalNum, dt1, dt2);
    }

    /**
     * The days of dt1 to dt2, both whole days included: (d, d) gives the day of d.
     */
    @Override
    public List<UserRecord> queryRecordDate(Context context, int user_id, int intervalNum, Date dt1, Date dt2) {
        return queryWindow(context, user_id, intervalNum, dayStart(dt1, 0), dayStart(dt2, 1));
    }

    /**
     * Newest record of the month 11 months before dt up to dt; same window as
     * queryNearByUserMonth.
     */
    @Override
    public UserRecord queryNearByUserYear(Context context, int user_id, int intervalNum, Date dt) {
        return queryNewest(context, user_id, intervalNum, monthStart(dt, -11), dt);
    }

    /**
     * The user's newest record of the given device type.
     */
    @Override
    public UserRecord getLastScaleRecord(Context context, int type, int user_id) {
        return querySingle(context, "select * from user_record where " + BY_USER_AND_TYPE + NEWEST_FIRST + " limit 1",
                String.valueOf(user_id), String.valueOf(type));
    }

    /**
     * All the user's records of the device type, newest first.
     */
    @Override
    public List<UserRecord> queryByUser(Context context, int user_id, int intervalNum) {
        return queryByUserOrdered(context, user_id, intervalNum, NEWEST_FIRST);
    }

    /**
     * The calendar month of date, newest first (the history list of that month).
     */
    @Override
    public List<UserRecord> queryByUserSignDate(Context context, Date date, int userId, int num) {
        return queryList(context, "select * from user_record where " + BY_USER_AND_TYPE + IN_WINDOW + NEWEST_FIRST,
                String.valueOf(userId), String.valueOf(num), df.format(monthStart(date, 0)),
                df.format(monthStart(date, 1)));
    }

    /**
     * The day of date, oldest first.
     */
    @Override
    public List<UserRecord> queryByUserSignDate2(Context context, Date date, int userId, int num) {
        return queryWindow(context, userId, num, dayStart(date, 0), dayStart(date, 1));
    }

    @Override
    public UserRecord queryById(Context context, int id) {
        return querySingle(context, "select * from user_record where [id]=?", String.valueOf(id));
    }

    @Override
    public boolean insert(Context context, UserRecord userrecord) {
        DBHelper dbHelper = new DBHelper(context);
        dbHelper.insert(TABLE, toValues(userrecord));
        dbHelper.close();
        return true;
    }

    @Override
    public void update(Context context, UserRecord userrecord) {
        DBHelper dbHelper = new DBHelper(context);
        dbHelper.update(TABLE, toValues(userrecord), "[id]=?", new String[]{String.valueOf(userrecord.getId())});
        dbHelper.close();
    }

    @Override
    public void deleteById(Context context, int id) {
        DBHelper dbHelper = new DBHelper(context);
        dbHelper.delete(TABLE, "[id]=?", new String[]{String.valueOf(id)});
        dbHelper.close();
    }

    /**
     * Deletes all the user's records, of every device type.
     */
    @Override
    public void deleteByUserId(Context context, int currUserId) {
        DBHelper dbHelper = new DBHelper(context);
        dbHelper.delete(TABLE, "[user_id]=?", new String[]{String.valueOf(currUserId)});
        dbHelper.close();
    }

    /**
     * Deletes the records signed at exactly this time. The only caller passes a sign date
     * formatted as "yyyy-MM-dd HH:mm:ss", the stored form, so it is bound as that value rather
     * than spliced in as SQL.
     */
    @Override
    public void deleteByTime(Context context, String sql) {
        DBHelper dbHelper = new DBHelper(context);
        dbHelper.delete(TABLE, "[sign_date]=?", new String[]{sql});
        dbHelper.close();
    }

    @Override
    public void deleteAll(Context context) {
        DBHelper dbHelper = new DBHelper(context);
        dbHelper.delete(TABLE, null, null);
        dbHelper.close();
    }

    private List<UserRecord> queryByUserOrdered(Context context, int userId, int dataType, String order) {
        return queryList(context, "select * from user_record where " + BY_USER_AND_TYPE + order,
                String.valueOf(userId), String.valueOf(dataType));
    }

    /**
     * Records signed from start (included) to end (excluded), oldest first.
     */
    private List<UserRecord> queryWindow(Context context, int userId, int dataType, Date start, Date end) {
        return queryList(context, "select * from user_record where " + BY_USER_AND_TYPE + IN_WINDOW + OLDEST_FIRST,
                String.valueOf(userId), String.valueOf(dataType), df.format(start), df.format(end));
    }

    /**
     * Newest record signed from start to end, both included.
     */
    private UserRecord queryNewest(Context context, int userId, int dataType, Date start, Date end) {
        return querySingle(context, "select * from user_record where " + BY_USER_AND_TYPE
                        + " and [sign_date]>=? and [sign_date]<=?" + NEWEST_FIRST + " limit 1",
                String.valueOf(userId), String.valueOf(dataType), df.format(start), df.format(end));
    }

    private List<UserRecord> queryList(Context context, String sql, String... args) {
        List<UserRecord> list = new ArrayList<UserRecord>();
        SQLiteDBHelper helper = new SQLiteDBHelper(context);
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            UserRecord record = new UserRecord();
            SetInfo(record, cursor);
            list.add(record);
            cursor.moveToNext();
        }
        cursor.close();
        helper.close();
        return list;
    }

    private UserRecord querySingle(Context context, String sql, String... args) {
        SQLiteDBHelper helper = new SQLiteDBHelper(context);
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args);
        UserRecord record = null;
        if (cursor.moveToFirst()) {
            record = new UserRecord();
            SetInfo(record, cursor);
        }
        cursor.close();
        helper.close();
        return record;
    }

    /**
     * 00:00:00 of the day days away from d (0 is d's own day, 1 the next day).
     */
    private static Date dayStart(Date d, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    /**
     * 00:00:00 of the first day of the month months away from d's month.
     */
    private static Date monthStart(Date d, int months) {
        Calendar c = Calendar.getInstance();
        c.setTime(dayStart(d, 0));
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, months);
        return c.getTime();
    }

    /**
     * Columns of user_record except id, which SQLite assigns. Without a weight or a height the
     * matching columns stay NULL and read back as 0.
     */
    private ContentValues toValues(UserRecord record) {
        ContentValues values = new ContentValues();
        values.put("user_id", record.getUserId());
        values.put("sign_date", record.getSignDate() == null ? null : df.format(record.getSignDate()));
        values.put("dataType", record.getDataType());
        CountWeight weight = record.getWeight();
        if (weight != null) {
            values.put("kgweight", weight.getKgWeight());
            values.put("lbweight", weight.getLbWeight());
            values.put("stweight", weight.getStWeight());
            values.put("stlbweight", weight.getStlbWeight());
        }
        values.put("bmi", record.getBmi());
        values.put("fat_percent", record.getFatPercent());
        values.put("bmr", record.getBmr());
        values.put("amr", record.getAmr());
        values.put("lbm", record.getLbm());
        values.put("visceral", record.getVisceral());
        values.put("protein_percent", record.getProteinPercent());
        values.put("moisture_percent", record.getMoisturePercent());
        values.put("muscle_percent", record.getMusclePercent());
        values.put("bone_percent", record.getBonePercent());
        values.put("protein_weight", record.getProteinWeight());
        values.put("moisture_weight", record.getMoistureWeight());
        values.put("muscle_weight", record.getMuscleWeight());
        values.put("bone_weight", record.getBoneWeight());
        values.put("heart_rate", record.getHeartRate());
        values.put("bodyage", record.getBodyAge());
        values.put("u_id", record.getU_id());
        values.put("healthgrade", record.getHealthGrade());
        values.put("name", record.getName());
        values.put("sex", record.getSex());
        values.put("birthdate", record.getBirthDate() == null ? null : df.format(record.getBirthDate()));
        CountHeight height = record.getCountHeight();
        if (height != null) {
            values.put("height", height.getHeight());
            values.put("cmheight", height.getCmHeight());
            values.put("ftheight", height.getFtHeight());
            values.put("inheight", height.getInHeight());
        }
        return values;
    }

    /**
     * Columns are looked up by name. A sign date or birth date that is missing or does not parse
     * leaves the field null.
     */
    private void SetInfo(UserRecord record, Cursor cursor) {
        record.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        record.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow("user_id")));
        record.setSignDate(parse(cursor.getString(cursor.getColumnIndexOrThrow("sign_date"))));
        record.setDataType(cursor.getInt(cursor.getColumnIndexOrThrow("dataType")));
        CountWeight weight = new CountWeight();
        weight.setKgWeight(cursor.getFloat(cursor.getColumnIndexOrThrow("kgweight")));
        weight.setLbWeight(cursor.getFloat(cursor.getColumnIndexOrThrow("lbweight")));
        weight.setStWeight(cursor.getInt(cursor.getColumnIndexOrThrow("stweight")));
        weight.setStlbWeight(cursor.getFloat(cursor.getColumnIndexOrThrow("stlbweight")));
        record.setWeight(weight);
        record.setBmi(cursor.getFloat(cursor.getColumnIndexOrThrow("bmi")));
        record.setFatPercent(cursor.getFloat(cursor.getColumnIndexOrThrow("fat_percent")));
        record.setBmr(cursor.getInt(cursor.getColumnIndexOrThrow("bmr")));
        record.setAmr(cursor.getInt(cursor.getColumnIndexOrThrow("amr")));
        record.setLbm(cursor.getFloat(cursor.getColumnIndexOrThrow("lbm")));
        record.setVisceral(cursor.getFloat(cursor.getColumnIndexOrThrow("visceral")));
        record.setProteinPercent(cursor.getFloat(cursor.getColumnIndexOrThrow("protein_percent")));
        record.setMoisturePercent(cursor.getFloat(cursor.getColumnIndexOrThrow("moisture_percent")));
        record.setMusclePercent(cursor.getFloat(cursor.getColumnIndexOrThrow("muscle_percent")));
        record.setBonePercent(cursor.getFloat(cursor.getColumnIndexOrThrow("bone_percent")));
        record.setProteinWeight(cursor.getFloat(cursor.getColumnIndexOrThrow("protein_weight")));
        record.setMoistureWeight(cursor.getFloat(cursor.getColumnIndexOrThrow("moisture_weight")));
        record.setMuscleWeight(cursor.getFloat(cursor.getColumnIndexOrThrow("muscle_weight")));
        record.setBoneWeight(cursor.getFloat(cursor.getColumnIndexOrThrow("bone_weight")));
        record.setHeartRate(cursor.getInt(cursor.getColumnIndexOrThrow("heart_rate")));
        record.setBodyAge(cursor.getInt(cursor.getColumnIndexOrThrow("bodyage")));
        record.setU_id(cursor.getString(cursor.getColumnIndexOrThrow("u_id")));
        record.setHealthGrade(cursor.getInt(cursor.getColumnIndexOrThrow("healthgrade")));
        record.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        record.setSex(cursor.getInt(cursor.getColumnIndexOrThrow("sex")));
        record.setBirthDate(parse(cursor.getString(cursor.getColumnIndexOrThrow("birthdate"))));
        CountHeight height = new CountHeight();
        height.setHeight(cursor.getInt(cursor.getColumnIndexOrThrow("height")));
        height.setCmHeight(cursor.getInt(cursor.getColumnIndexOrThrow("cmheight")));
        height.setFtHeight(cursor.getInt(cursor.getColumnIndexOrThrow("ftheight")));
        height.setInHeight(cursor.getInt(cursor.getColumnIndexOrThrow("inheight")));
        record.setCountHeight(height);
    }

    private Date parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            return df.parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
