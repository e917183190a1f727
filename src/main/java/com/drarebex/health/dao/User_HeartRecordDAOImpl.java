/*
 * Reads and writes HeartRecord rows in heart_rate_record. Every method opens a DBHelper from the
 * given Activity, runs one statement whose values MyMessageFormat places into a template as
 * double-quoted strings, and closes the helper before returning. SetInfo turns each cursor row
 * into a HeartRecord.
 */
package com.drarebex.health.dao;

import android.app.Activity;
import android.database.Cursor;

import com.drarebex.health.dbconnect.DBHelper;
import com.drarebex.health.entity.HeartRecord;
import com.drarebex.health.utils.MyMessageFormat;

import java.util.ArrayList;
import java.util.List;

public class User_HeartRecordDAOImpl implements User_HeartRecordDAO {

    @Override
    public List<HeartRecord> queryAll(Activity activity) {
        List<HeartRecord> list = new ArrayList<HeartRecord>();
        DBHelper dbHelper = new DBHelper(activity);
        String sql = "select * from heart_rate_record";

        Cursor cursor = dbHelper.rawQuery(sql);
        // With no rows, isAfterLast is already true after moveToFirst, so an empty list comes
        // back.
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            //拿到<一行记录>的各个字段值
            HeartRecord user_info = new HeartRecord();
            SetInfo(user_info, cursor);
            list.add(user_info);//不断的添加
            cursor.moveToNext();//下一个记录
        }
        cursor.close();
        dbHelper.close();
        return list;
    }

    @Override
    public List<HeartRecord> queryByUserId(Activity activity, int userId) {
        List<HeartRecord> list = new ArrayList<HeartRecord>();
        DBHelper dbHelper = new DBHelper(activity);
        // Sorted by id descending, so the highest id is first.
        String sql = "select * from heart_rate_record where [user_id]=\"{0}\"order by id desc";
        sql = MyMessageFormat.myFormat(sql,String.valueOf(userId));
        Cursor cursor = dbHelper.rawQuery(sql);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HeartRecord list1 = new HeartRecord();
            SetInfo(list1, cursor);
            list.add(list1);
            cursor.moveToNext();
        }
        cursor.close();
        dbHelper.close();
        return list;
    }

    @Override
    public List<HeartRecord> queryBySignDate(Activity activity, String signDate,int userId) {
        List<HeartRecord> list = new ArrayList<HeartRecord>();
        DBHelper dbHelper = new DBHelper(activity);
        // sign_date is compared as exact text, so the caller must pass it in the same form it was
        // stored; a null signDate becomes the text "null" and matches nothing unless that text was
        // stored.
        String sql = "select * from heart_rate_record where [user_id]=\"{0}\" and [sign_date]=\"{1}\"";
        sql = MyMessageFormat.myFormat(sql,String.valueOf(userId), String.valueOf(signDate));

        Cursor cursor = dbHelper.rawQuery(sql);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HeartRecord list1 = new HeartRecord();
            SetInfo(list1, cursor);
            list.add(list1);
            cursor.moveToNext();
        }
        cursor.close();
        dbHelper.close();
        return list;
    }

    @Override
    public void update(Activity activity, HeartRecord record) {
        DBHelper dbHelper = new DBHelper(activity);
        String sql = "update  heart_rate_record set [user_id]=\"{1}\",[sign_date]=\"{2}\",[sign_time]=\"{3}\",[heart_rate]=\"{4}\"" +
                "where [id]=\"{0}\"";
        // Argument 0 is the id used in the where clause; arguments 1 to 4 fill the set columns, so
        // their order must follow the template.
        sql = MyMessageFormat.myFormat(sql, String.valueOf(record.getId()),String.valueOf(record.getUser_id()), String.valueOf(record.getSignDate()), String.valueOf(record.getSignTime()), String.valueOf(record.getHeartRate()));
        dbHelper.execSQL(sql);
        dbHelper.close();
    }

    @Override
    public boolean insert(Activity activity, HeartRecord record) {
        DBHelper dbHelper = new DBHelper(activity);
        String sql = "Insert Into heart_rate_record([user_id],[sign_date],[sign_time],[heart_rate]) " +
                "values (\"{0}\",\"{1}\",\"{2}\",\"{3}\")";
        // The id is left out of the insert, and nothing reads the new id back into record.
        sql = MyMessageFormat.myFormat(sql, String.valueOf(record.getUser_id()), String.valueOf(record.getSignDate()), String.valueOf(record.getSignTime()), String.valueOf(record.getHeartRate()));
        dbHelper.execSQL(sql);
        dbHelper.close();
        // Returns true once the statement and close have run.
        return true;

    }

    @Override
    public void deleteAll(Activity activity) {
        DBHelper dbHelper = new DBHelper(activity);
        // Clears the table for every user.
        String sql = "delete from heart_rate_record";
        dbHelper.execSQL(sql);
        dbHelper.close();
    }
    private void SetInfo(HeartRecord list, Cursor cursor) {
        // Each column is looked up by name; a missing column throws IllegalArgumentException, and
        // heart_rate is read as an int.
        list.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        list.setUser_id(cursor.getInt(cursor.getColumnIndexOrThrow("user_id")));
        list.setSignDate(cursor.getString(cursor.getColumnIndexOrThrow("sign_date")));
        list.setSignTime(cursor.getString(cursor.getColumnIndexOrThrow("sign_time")));
        list.setHeartRate(cursor.getInt(cursor.getColumnIndexOrThrow("heart_rate")));
    }
}
