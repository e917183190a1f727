/*
 * Saves and reads DeleteRecord rows in the delete_record table, including four weight columns
 * mapped to a CountWeight. Each method opens a DBHelper, runs one statement built by
 * MyMessageFormat from a placeholder template, and closes it. Every value is written as a
 * double-quoted string, and the sign date is formatted by df.
 */
package com.drarebex.health.dao;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import com.drarebex.health.dbconnect.DBHelper;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.entity.DeleteRecord;
import com.drarebex.health.utils.MyMessageFormat;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeleteRecordDAOImpl implements DeleteRecordDAO {
    /**
     * Writes sign dates as year-month-day followed by 24-hour time to the second, using
     * English-locale formatting.
     */
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    @Override
    public List<DeleteRecord> queryByUserId(Context context, int userId, int dataType) {
        List<DeleteRecord> list = new ArrayList<DeleteRecord>();
        DBHelper dbHelper = new DBHelper(context);
        // Highest ids come first; a user with no records of this type yields an empty list.
        String sql = "select * from delete_record where [user_id]=\"{0}\" and [dataType]=\"{1}\"order by id desc";
        sql = MyMessageFormat.myFormat(sql, String.valueOf(userId), String.valueOf(dataType));
        Cursor cursor = dbHelper.rawQuery(sql);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {//第一行到最后一行
            DeleteRecord list1 = new DeleteRecord();
            SetInfo(list1, cursor);
            list.add(list1);
            cursor.moveToNext();
        }
        cursor.close();
        dbHelper.close();
        return list;
    }


    private void SetInfo(DeleteRecord list, Cursor cursor) {
        list.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        list.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow("user_id")));
        try {
            // The setter parses the stored text and can throw ParseException; a failure is only
            // printed, and mapping continues with the remaining columns.
            list.setSignDate(cursor.getString(cursor.getColumnIndexOrThrow("sign_date")));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        list.setDataType(cursor.getInt(cursor.getColumnIndexOrThrow("dataType")));
        list.setU_id(cursor.getString(cursor.getColumnIndexOrThrow("u_id")));
        CountWeight weight = new CountWeight();
        weight.setKgWeight(cursor.getFloat(cursor.getColumnIndexOrThrow("kgweight")));
        weight.setLbWeight(cursor.getFloat(cursor.getColumnIndexOrThrow("lbweight")));
        // stweight is read as an int while the other weights are floats, so any fraction stored
        // there is dropped.
        weight.setStWeight(cursor.getInt(cursor.getColumnIndexOrThrow("stweight")));
        weight.setStlbWeight(cursor.getFloat(cursor.getColumnIndexOrThrow("stlbweight")));

        list.setWeight(weight);
    }

    @Override
    public boolean insert(Context context, DeleteRecord record) {
        DBHelper dbHelper = new DBHelper(context);
        String sql = "Insert Into delete_record([user_id],[sign_date],[dataType],[u_id],[kgweight],[lbweight],[stweight],[stlbweight]) " +
                "values (\"{0}\",\"{1}\",\"{2}\",\"{3}\",\"{4}\",\"{5}\",\"{6}\",\"{7}\")";
        // Arguments follow placeholders {0} to {7} in column order; getWeight must be non-null,
        // and a null U_id is stored as the text "null".
        sql = MyMessageFormat.myFormat(sql, String.valueOf(record.getUserId()), df.format(record.getSignDate()), String.valueOf(record.getDataType()), String.valueOf(record.getU_id()), String.valueOf(record.getWeight().getKgWeight()), String.valueOf(record.getWeight().getLbWeight()), String.valueOf(record.getWeight().getStWeight()), String.valueOf(record.getWeight().getStlbWeight()));
        dbHelper.execSQL(sql);
        dbHelper.close();
        // Returns true whenever execSQL and close return normally.
        return true;

    }

    @Override
    public void deleteById(Activity activity, int userId) {
        DBHelper dbHelper = new DBHelper(activity);
        // Removes every record of the given user, not a single row by id.
        String sql = "delete from delete_record where [user_id]=\"{0}\"";
        sql = MyMessageFormat.myFormat(sql, String.valueOf(userId));
        dbHelper.execSQL(sql);
        dbHelper.close();
    }

    @Override
    public void deleteAll(Activity activity) {
        DBHelper dbHelper = new DBHelper(activity);
        String sql = "delete from delete_record";
        dbHelper.execSQL(sql);
        dbHelper.close();
    }
}
