/*
 * Wraps SQLiteDBHelper with one-call helpers for the app's database. insert, update, delete and
 * the single-statement execSQL each open the writable database, run one statement and close it in
 * a finally block. rawQuery instead returns a live Cursor and leaves the database open, so the
 * caller must close the cursor first and then call close(); rawQuerySingle follows that order. The
 * list overload of execSQL groups several statements into one transaction.
 */
package com.drarebex.health.dbconnect;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DBHelper {

    private SQLiteDBHelper helper = null;

    public DBHelper(Context context){
        helper = new SQLiteDBHelper(context);
    }

    public void execSQL(String sql){
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
            database.execSQL(sql);
        } catch (SQLException e) {
            throw e;
        } finally {
            database.close();
        }
    }
    public void insert(String table, ContentValues values){
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
            database.insert(table,null,values);
        } catch (SQLException e) {
            throw e;
        } finally {
            database.close();
        }
    }

    public void update(String table, ContentValues values,String whereClause,String[] whereArgs){
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
            database.update(table,values,whereClause,whereArgs);
        } catch (SQLException e) {
            throw e;
        } finally {
            database.close();
        }
    }

    public void delete(String table,String whereClause,String[] whereArgs){
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
            database.delete(table,whereClause,whereArgs);
        } catch (SQLException e) {
            throw e;
        } finally {
            database.close();
        }
    }

    /**
     * Opens the readable database and leaves it open, since the returned Cursor reads from it. No
     * bind arguments are passed, so any values must already be inside sql.
     */
    public Cursor rawQuery(String sql){
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = helper.getReadableDatabase();
            cursor = database.rawQuery(sql, null);
        } catch (SQLException e) {
            throw e;
        }
        return cursor;
    }

    /**
     * Returns the first column of the first row as a float, or -1 when the query yields no rows;
     * the break stops after one row, so rows 62.5 and 70 give 62.5. The cursor is closed before
     * close() so the database is shut only after reading.
     */
    public float rawQuerySingle(String sql){
        Cursor cursor = null;
        float result = -1;
        try{

            cursor = rawQuery(sql);
            while (cursor.moveToNext()){
                result = cursor.getFloat(0);
                break;
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        return result;
    }

    /**
     * Runs the statements in list order inside one transaction and returns true only if all
     * succeed. On the first SQLException the rest are skipped and setTransactionSuccessful is
     * never reached, so endTransaction rolls back every statement and false is returned.
     */
    public boolean execSQL(List<String> sl){
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
            database.beginTransaction();  //手动设置开始事务
            for(String sql:sl){
                database.execSQL(sql);
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            return false;
        } finally {
            database.endTransaction();
            database.close();
        }
        return true;
    }

    public void close(){
        helper.close();
    }
}
