/*
 * Stores and loads UserInfo rows in the user_info SQLite table through DBHelper, building each
 * statement as text with MyMessageFormat.myFormat. Every public method opens its own DBHelper and
 * closes it before returning, so no connection or cursor outlives a call. Reads go through
 * SetInfo, which copies one cursor row into a UserInfo by column name. Writes flatten the user,
 * its height object and its target-weight object into quoted column values, with dates written in
 * the df pattern so SetInfo can parse them back.
 */
package com.drarebex.health.dao;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.drarebex.health.dbconnect.DBHelper;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.utils.MyMessageFormat;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class User_InfoDAOImpl implements User_InfoDAO {
    /**
     * One pattern both formats dates on write and parses them in SetInfo, so stored text
     * round-trips; Locale.ENGLISH keeps the digits ASCII. SimpleDateFormat keeps internal state,
     * so one DAO object must not format or parse from several threads at once.
     */
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    @Override
    public List queryAll(Context context) {
        List<UserInfo> retList = new ArrayList<UserInfo>();
        DBHelper dbHelper = new DBHelper(context);

        Cursor cursor = dbHelper.rawQuery("select * from user_info");
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop never
        // runs and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            UserInfo user = new UserInfo();
            SetInfo(user, cursor);
            retList.add(user);
            cursor.moveToNext();
        }
        cursor.close();
        dbHelper.close();
        return retList;
    }

    @Override
    public UserInfo queryById(Context context, int id) {
        DBHelper dbHelper = new DBHelper(context);
        // The id is written as quoted text, so id 5 yields where [user_id]="5".
        String sql = MyMessageFormat.myFormat("select * from user_info where [user_id]=\"{0}\"",
                String.valueOf(id));
        Cursor cursor = dbHelper.rawQuery(sql);
        UserInfo user = null;
        // moveToFirst is false when no row matches, so null is returned; otherwise only the first
        // row is read.
        if (cursor.moveToFirst()) {
            user = new UserInfo();
            SetInfo(user, cursor);
        }
        cursor.close();
        dbHelper.close();
        return user;
    }

    @Override
    public List queryByNearWeight(Context context, float currentWeight, int diff) {
        List<UserInfo> retList = new ArrayList<UserInfo>();
        DBHelper dbHelper = new DBHelper(context);
        // Rows whose stored currweight is 0 are always kept; the rest must lie strictly within
        // diff of the given weight. Locale.CHINA formats with a dot decimal, so 62.37 with diff 3
        // becomes abs([currweight]-62.4)<3, matching weights above 59.4 and below 65.4.
        String sql = MyMessageFormat.myFormat("select * from user_info where currweight=0 or abs([currweight]-{0})<{1} ",
                String.format(Locale.CHINA, "%.1f", currentWeight), String.valueOf(diff));
        Log.d("queryByNearWeight", "queryByNearWeight: " + sql);
        Cursor cursor = dbHelper.rawQuery(sql);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            UserInfo user = new UserInfo();
            SetInfo(user, cursor);
            retList.add(user);
            cursor.moveToNext();
        }
        cursor.close();
        dbHelper.close();
        return retList;
    }

    @Override
    public void update(Context context, UserInfo user) {
        DBHelper dbHelper = new DBHelper(context);
        // Argument {0} is the id, used only in the where clause; {1} to {17} fill the columns in
        // the order listed. A null birth or due date is written as an empty string, which SetInfo
        // later fails to parse, leaving that date unset. getCountHeight and getTargetWeight must
        // not return null.
        String sql = MyMessageFormat.myFormat("update  user_info set [head_icon]=\"{1}\",[name]=\"{2}\",[sex]=\"{3}\",[birthdate]=\"{4}\",[height]=\"{5}\",[cmheight]=\"{6}\",[ftheight]=\"{7}\",[inheight]=\"{8}\",[kgweight]=\"{9}\",[lbweight]=\"{10}\",[stweight]=\"{11}\",[stlbweight]=\"{12}\",[currweight]=\"{13}\",[unittype]=\"{14}\",[lifemode]=\"{15}\",[duedate]=\"{16}\",[u_id]=\"{17}\"where [user_id]=\"{0}\"",
                String.valueOf(user.getId()), escapeQuotes(user.getHeadIcon()), escapeQuotes(user.getName()), String.valueOf(user.getSex())
                , null == user.getBirthDate() ? "" : df.format(user.getBirthDate()), String.valueOf(user.getCountHeight().getHeight())
                , String.valueOf(user.getCountHeight().getCmHeight()), String.valueOf(user.getCountHeight().getFtHeight())
                , String.valueOf(user.getCountHeight().getInHeight())
                , String.valueOf(user.getTargetWeight().getKgWeight()), String.valueOf(user.getTargetWeight().getLbWeight())
                , String.valueOf(user.getTargetWeight().getStWeight()), String.valueOf(user.getTargetWeight().getStlbWeight())
                , String.valueOf(user.getCurrentWeight()), String.valueOf(user.getUnitType())
                , String.valueOf(user.getLifeMode()), null == user.getDueDate() ? "" : df.format(user.getDueDate())
                , escapeQuotes(user.getU_id()));
        dbHelper.execSQL(sql);

        dbHelper.close();
    }

    @Override
    public void insert(Context context, UserInfo user) {
        DBHelper dbHelper = new DBHelper(context);
        // user_id is left out of the column list so the database assigns it; arguments {0} to {16}
        // follow the column order.
        String sql = MyMessageFormat.myFormat("Insert Into user_info([head_icon],[name],[sex],[birthdate],[height],[cmheight],[ftheight],[inheight],[kgweight],[lbweight],[stweight],[stlbweight],[currweight],[unittype],[lifemode],[duedate],[u_id] ) values (\"{0}\",\"{1}\",\"{2}\",\"{3}\",\"{4}\",\"{5}\",\"{6}\",\"{7}\",\"{8}\",\"{9}\",\"{10}\",\"{11}\",\"{12}\",\"{13}\",\"{14}\",\"{15}\",\"{16}\");",
                escapeQuotes(user.getHeadIcon()), escapeQuotes(user.getName()), String.valueOf(user.getSex())
                , null == user.getBirthDate() ? null : df.format(user.getBirthDate()), String.valueOf(user.getCountHeight().getHeight())
                , String.valueOf(user.getCountHeight().getCmHeight()), String.valueOf(user.getCountHeight().getFtHeight())
                , String.valueOf(user.getCountHeight().getInHeight())
                , String.valueOf(user.getTargetWeight().getKgWeight()), String.valueOf(user.getTargetWeight().getLbWeight())
                , String.valueOf(user.getTargetWeight().getStWeight()), String.valueOf(user.getTargetWeight().getStlbWeight())
                , String.valueOf(user.getCurrentWeight()), String.valueOf(user.getUnitType())
                , String.valueOf(user.getLifeMode()), null == user.getDueDate() ? null : df.format(user.getDueDate()), escapeQuotes(user.getU_id()));
        dbHelper.execSQL(sql);

        // 查询当前主键最大值
        Cursor cursor = dbHelper.rawQuery("SELECT * from SQLITE_SEQUENCE; ");
        // SQLITE_SEQUENCE holds one row per autoincrement table, with the table name in column 0
        // and its last assigned id in column 1. The user_info value is copied back into user; if
        // no such row exists the id is left unchanged.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if (cursor.getString(0).equals("user_info")) {
                user.setId(cursor.getInt(1));
            }
            cursor.moveToNext();
        }
        cursor.close();
        dbHelper.close();
    }


    @Override
    public void deleteById(Context context, int id) {
        DBHelper dbHelper = new DBHelper(context);
        String sql = MyMessageFormat.myFormat("delete from user_info where [user_id]=\"{0}\"",
                String.valueOf(id));
        dbHelper.execSQL(sql);
        dbHelper.close();
    }

    @Override
    public void deleteAll(Context context) {
        DBHelper dbHelper = new DBHelper(context);
        // Removes every row but leaves SQLITE_SEQUENCE untouched, so ids from later inserts
        // continue past the old highest value.
        dbHelper.execSQL("delete from user_info");
        dbHelper.close();
    }

    // 转义双引号，防止拼接的 SQL 被注入
    private static String escapeQuotes(String value) {
        // A null value stays null; otherwise each double quote is doubled, so a"b becomes a""b and
        // reads back as a"b inside the double-quoted literal.
        return value == null ? null : value.replace("\"", "\"\"");
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException for any column missing from the query,
     * so callers must select all user_info columns. stweight and the heights are read as ints, the
     * other weights as floats.
     */
    private void SetInfo(UserInfo user, Cursor cursor) {
        user.setId(cursor.getInt(cursor.getColumnIndexOrThrow("user_id")));
        user.setHeadIcon(cursor.getString(cursor.getColumnIndexOrThrow("head_icon")));
        user.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        user.setSex(cursor.getInt(cursor.getColumnIndexOrThrow("sex")));
        try {
            // A date that fails to parse prints a stack trace and leaves the birth date unset
            // instead of aborting the row.
            user.setBirthDate(df.parse(cursor.getString(cursor.getColumnIndexOrThrow("birthdate"))));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        user.getCountHeight().setHeight(cursor.getInt(cursor.getColumnIndexOrThrow("height")));
        user.getCountHeight().setCmHeight(cursor.getInt(cursor.getColumnIndexOrThrow("cmheight")));
        user.getCountHeight().setFtHeight(cursor.getInt(cursor.getColumnIndexOrThrow("ftheight")));
        user.getCountHeight().setInHeight(cursor.getInt(cursor.getColumnIndexOrThrow("inheight")));
        user.getTargetWeight().setKgWeight(cursor.getFloat(cursor.getColumnIndexOrThrow("kgweight")));
        user.getTargetWeight().setLbWeight(cursor.getFloat(cursor.getColumnIndexOrThrow("lbweight")));
        user.getTargetWeight().setStWeight(cursor.getInt(cursor.getColumnIndexOrThrow("stweight")));
        user.getTargetWeight().setStlbWeight(cursor.getFloat(cursor.getColumnIndexOrThrow("stlbweight")));
        user.setCurrentWeight(cursor.getFloat(cursor.getColumnIndexOrThrow("currweight")));
        user.setUnitType(cursor.getInt(cursor.getColumnIndexOrThrow("unittype")));
        user.setLifeMode(cursor.getInt(cursor.getColumnIndexOrThrow("lifemode")));
        user.setU_id(cursor.getString(cursor.getColumnIndexOrThrow("u_id")));
        try {
            // Unparseable due dates, such as the empty string update writes for a null one, are
            // ignored silently.
            user.setDueDate(df.parse(cursor.getString(cursor.getColumnIndexOrThrow("duedate"))));
        } catch (ParseException e) {

        }
    }
}
