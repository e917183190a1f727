/*
 * Stores and reads Alarm rows through a DBHelper opened per call and closed before returning. SQL
 * text comes from MyMessageFormat.myFormat applied to a template with numbered placeholders, and
 * SetInfo maps each cursor row onto a new Alarm.
 */
package com.drarebex.health.dao;

import android.content.Context;
import android.database.Cursor;

import com.drarebex.health.dbconnect.DBHelper;
import com.drarebex.health.entity.Alarm;
import com.drarebex.health.utils.MyMessageFormat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AlarmDAOImpl implements AlarmDAO {
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    @Override
    public void replace(Context context, Alarm alarm) {
        DBHelper dbHelper = new DBHelper(context);
        // REPLACE INTO is SQLite's insert-or-replace: a row clashing on a unique or primary key is
        // deleted, then the new row inserted.
        String sql = "Replace into Alarm([alarm_clock],[alarm_type],[open_close]) values (\"{0}\",\"{1}\",\"{2}\")";
        sql = MyMessageFormat.myFormat(sql, alarm.getAlarmClock(), String.valueOf(alarm.getAlarmType()),String.valueOf(alarm.getOpen_close()));
        dbHelper.execSQL(sql);
        dbHelper.close();
    }

    @Override
    public List<Alarm> queryAll(Context context) {
        List<Alarm> alarms = new ArrayList<Alarm>();
        DBHelper dbHelper = new DBHelper(context);
        String sql = "select * from Alarm";
        Cursor cursor = dbHelper.rawQuery(sql);
        // On an empty result moveToFirst fails and isAfterLast is true, so the loop is skipped and
        // an empty list returns.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Alarm alarm = new Alarm();
            SetInfo(alarm, cursor);
            alarms.add(alarm);
            cursor.moveToNext();
        }
        cursor.close();
        dbHelper.close();
        return alarms;
    }

    @Override
    public Alarm queryByAlarmType(Context context, int alarmType) {
        DBHelper dbHelper = new DBHelper(context);
        String sql = "select * from Alarm where [alarm_type]=\"{0}\"";
        sql = MyMessageFormat.myFormat(sql, String.valueOf(alarmType));
        Cursor cursor = dbHelper.rawQuery(sql);
        Alarm alarm = null;
        // Only the first matching row is used; with no match the method returns null.
        if(cursor.moveToFirst()){
            alarm = new Alarm();
            SetInfo(alarm, cursor);
        }
        cursor.close();
        dbHelper.close();
        return alarm;
    }

    private void SetInfo(Alarm alarm, Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException if the query result lacks a
        // column.
        alarm.setAlarmClock(cursor.getString(cursor.getColumnIndexOrThrow("alarm_clock")));
        alarm.setAlarmType(cursor.getInt(cursor.getColumnIndexOrThrow("alarm_type")));
        alarm.setOpen_close(cursor.getInt(cursor.getColumnIndexOrThrow("open_close")));
    }
}
