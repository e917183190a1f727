/*
 * Maps rows of summed record measurements into UserRecordSum objects. SetInfo reads one cursor row
 * by column name: a count, a sign hour and month, the user id, a sign date parsed with df, and
 * then one total per measurement.
 */
package com.drarebex.health.dao;

import android.database.Cursor;

import com.drarebex.health.entity.UserRecordSum;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class User_RecordSumDAOImpl implements User_RecordSumDAO {


    /**
     * Must match the text layout of sign_date values. Being a stateful SimpleDateFormat, it must
     * not be shared across threads.
     */
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException unless the query aliases its
     * aggregates to exactly these camel-case names.
     */
    private void SetInfo(UserRecordSum record, Cursor cursor) {
        record.setCountNum(cursor.getInt(cursor.getColumnIndexOrThrow("countNum")));
        record.setSignhour(cursor.getInt(cursor.getColumnIndexOrThrow("signhour")));
        record.setSignmonth(cursor.getInt(cursor.getColumnIndexOrThrow("signmonth")));
        record.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow("user_id")));
        try {
            // A sign_date that does not parse prints a stack trace and leaves the date unset,
            // while the sums below are still read.
            record.setSignDate(df.parse(cursor.getString(cursor.getColumnIndexOrThrow("sign_date"))));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        record.setKgweightSum(cursor.getFloat(cursor.getColumnIndexOrThrow("kgWeightSum")));
        record.setLbweightSum(cursor.getFloat(cursor.getColumnIndexOrThrow("lbWeightSum")));
        record.setBmiSum(cursor.getFloat(cursor.getColumnIndexOrThrow("bmiSum")));
        record.setFatPercentSum(cursor.getFloat(cursor.getColumnIndexOrThrow("fatPercentSum")));
        // bmrSum is read as an int, so a fractional total loses its decimals.
        record.setBmrSum(cursor.getInt(cursor.getColumnIndexOrThrow("bmrSum")));
        record.setLbmSum(cursor.getFloat(cursor.getColumnIndexOrThrow("lbmSum")));
        record.setVisceralSum(cursor.getFloat(cursor.getColumnIndexOrThrow("visceralSum")));
        record.setProteinPercentSum(cursor.getFloat(cursor.getColumnIndexOrThrow("proteinPercentSum")));
        record.setMoisturePercentSum(cursor.getFloat(cursor.getColumnIndexOrThrow("moisturePercentSum")));
        record.setMusclePercentSum(cursor.getFloat(cursor.getColumnIndexOrThrow("musclePercentSum")));
        record.setBonePercentSum(cursor.getFloat(cursor.getColumnIndexOrThrow("bonePercentSum")));
        record.setProteinWeightSum(cursor.getFloat(cursor.getColumnIndexOrThrow("proteinWeightSum")));
        record.setMoistureWeightSum(cursor.getFloat(cursor.getColumnIndexOrThrow("moistureWeightSum")));
        record.setMuscleWeightSum(cursor.getFloat(cursor.getColumnIndexOrThrow("muscleWeightSum")));
        record.setBoneWeightSum(cursor.getFloat(cursor.getColumnIndexOrThrow("boneWeightSum")));
    }
}
