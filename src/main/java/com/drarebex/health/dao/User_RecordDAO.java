/*
 * Declares the storage operations for UserRecord entries: list queries scoped to a user and a time
 * window (recent weeks, months or years, or spans ending at or lying between given dates),
 * single-record lookups near a date, the latest record of a given type, and insert, update and
 * delete by record id, by user id, by SQL text or all at once. Every method takes an Android
 * Context, as User_InfoDAO does.
 */
package com.drarebex.health.dao;

import android.content.Context;

import com.drarebex.health.entity.UserRecord;

import java.util.Date;
import java.util.List;

public interface User_RecordDAO {

    List<UserRecord> queryRecentlyWeek(Context context, int user_id, int intervalNum);

    List<UserRecord> queryRecentlyMonth(Context context, int user_id, int intervalNum);

    List<UserRecord> queryRecentlyYear(Context context, int user_id, int intervalNum);

    List<UserRecord> queryIntervalMonth(Context context, int userId, int intervalNum);

    List<UserRecord> queryRecentlyMonthForDate(Context context, int userId, int numDay, Date endDate);

    List<UserRecord> queryRecentlyMonthForDate2(Context context, int userId, int intervalNum, Date endDate);

    List<UserRecord> queryRecentlyTimeBySignDate(Context context, Date dt, int userId, int num);

    UserRecord queryNearByUserMonth(Context context, int user_id, int intervalNum, Date dt);

    UserRecord queryNearByUserWeek(Context context, int user_id, int intervalNum, Date dt);

    UserRecord queryNearByUserDay(Context context, int user_id, int intervalNum, Date dt);

    UserRecord queryNearByUserDate(Context context, int user_id, int intervalNum, Date dt);

    /**
     * Overload of the near-date lookup that takes two dates instead of one.
     */
    UserRecord queryNearByUserDate(Context context, int user_id, int intervalNum, Date dt1, Date dt2);

    List<UserRecord> queryRecordDate(Context context, int user_id, int intervalNum, Date dt1, Date dt2);

    UserRecord queryNearByUserYear(Context context, int user_id, int intervalNum, Date dt);

    UserRecord getLastScaleRecord(Context context, int type, int user_id);

    List<UserRecord> queryByUser(Context context, int user_id, int intervalNum);

    List<UserRecord> queryByUserSignDate(Context context, Date date, int userId, int num);
    List<UserRecord> queryByUserSignDate2(Context context, Date date, int userId, int num);

    public UserRecord queryById(Context context, int id);

    /**
     * Reports its outcome as a boolean, unlike the void insert of User_InfoDAO.
     */
    public boolean insert(Context context, UserRecord userrecord);

    public void update(Context context, UserRecord userrecord);

    public void deleteById(Context context, int id);

    public void deleteByUserId(Context context, int currUserId);

    /**
     * Takes a raw SQL string instead of a time range.
     */
    public void deleteByTime(Context context, String sql);

    public void deleteAll(Context context);
}
