/*
 * Maps BleDevice objects to the ble_device table. Each method opens its own DBHelper, runs
 * statements built from a placeholder template, and closes the helper. Names and addresses go
 * through quote so they become escaped SQL literals, while numbers are wrapped in double quotes.
 * insert also copies the generated id back into the passed device.
 */
package com.drarebex.health.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.drarebex.health.dbconnect.DBHelper;
import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.utils.MyMessageFormat;

import java.util.ArrayList;
import java.util.List;

public class Ble_DeviceDAOImpl implements Ble_DeviceDAO {
    @Override
    public List<BleDevice> queryAll(Context context) {
        List<BleDevice> list = new ArrayList<BleDevice>();
        DBHelper dbHelper = new DBHelper(context);
        String sql = "select * from ble_device";
        Cursor cursor = dbHelper.rawQuery(sql);
        // An empty table leaves isAfterLast true after moveToFirst, so an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            BleDevice device = new BleDevice();
            SetInfo(device, cursor);
            list.add(device);
            cursor.moveToNext();
        }
        cursor.close();
        dbHelper.close();
        return list;
    }

    @Override
    public List<BleDevice> queryByType(Context context, int deviceType) {
        List<BleDevice> list = new ArrayList<BleDevice>();
        DBHelper dbHelper = new DBHelper(context);
        String sql = "select * from ble_device where [device_type]=\"{0}\"";
        sql = MyMessageFormat.myFormat(sql, String.valueOf(deviceType));
        Cursor cursor = dbHelper.rawQuery(sql);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            BleDevice device = new BleDevice();
            SetInfo(device, cursor);
            list.add(device);
            cursor.moveToNext();
        }
        cursor.close();
        dbHelper.close();
        return list;
    }

    @Override
    public BleDevice queryById(Context context, int deviceId) {
        DBHelper dbHelper = new DBHelper(context);
        String sql = "select * from ble_device where [device_id]=\"{0}\"";
        sql = MyMessageFormat.myFormat(sql, String.valueOf(deviceId));
        Cursor cursor = dbHelper.rawQuery(sql);
        BleDevice record = null;
        // Returns null when no row has this id; only the first row is read.
        if (cursor.moveToFirst()) {
            record = new BleDevice();
            SetInfo(record, cursor);
        }
        cursor.close();
        dbHelper.close();
        return record;
    }

    @Override
    public void update(Context context, BleDevice device) {
        DBHelper dbHelper = new DBHelper(context);
        // Placeholder {0} is the id and {1} to {3} the new values, so the argument order below
        // must match; name and address carry their own quotes from quote.
        String sql = "update  ble_device set [device_name]={1},[device_address]={2},[device_type]=\"{3}\"" +
                "where [device_id]=\"{0}\"";
        sql = MyMessageFormat.myFormat(sql, device.getId(), quote(device.getDeviceName()), quote(device.getDeviceAddress()),
                String.valueOf(device.getDeviceType()));
        dbHelper.execSQL(sql);
        dbHelper.close();
    }

    @Override
    public void insert(Context context, BleDevice device) {
        DBHelper dbHelper = new DBHelper(context);
        String sql = "Insert Into ble_device([device_name],[device_address],[device_type]) " +
                "values ({0},{1},\"{2}\");";
        sql = MyMessageFormat.myFormat(sql, quote(device.getDeviceName()), quote(device.getDeviceAddress()), String.valueOf(device.getDeviceType()));
        dbHelper.execSQL(sql);
        // 从 SQLITE_SEQUENCE 读取刚插入记录的自增 id
        String sql2 = "SELECT * from SQLITE_SEQUENCE; ";
        Cursor cursor = dbHelper.rawQuery(sql2);
        cursor.moveToFirst();
        // SQLITE_SEQUENCE holds one row per AUTOINCREMENT table, with the table name in column 0
        // and its largest used id in column 1; the ble_device row gives the id just assigned. If
        // no row matches, the device keeps its old id.
        while (!cursor.isAfterLast()) {
            String table_name = cursor.getString(0);
            if (table_name.equals("ble_device")) {
                device.setId(cursor.getInt(1));
            }
            cursor.moveToNext();
        }
        cursor.close();
        dbHelper.close();
    }

    @Override
    public void deleteAll(Context context) {
        DBHelper dbHelper = new DBHelper(context);
        String sql = "delete from ble_device";
        dbHelper.execSQL(sql);
        dbHelper.close();
    }

    @Override
    public void deleteById(Context context, int deviceId) {
        DBHelper dbHelper = new DBHelper(context);
        String sql = "delete from ble_device where [device_id]=\"{0}\"";
        sql = MyMessageFormat.myFormat(sql, String.valueOf(deviceId));
        dbHelper.execSQL(sql);
        dbHelper.close();
    }

    private static String quote(String value) {
        // String.valueOf turns null into the text "null", and sqlEscapeString wraps the value in
        // single quotes with inner quotes doubled, so it's becomes 'it''s'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    private void SetInfo(BleDevice device, Cursor cursor) {
        // Columns are looked up by name, so their order in select * does not matter; a missing
        // column throws IllegalArgumentException.
        device.setId(cursor.getInt(cursor.getColumnIndexOrThrow("device_id")));
        device.setDeviceName(cursor.getString(cursor.getColumnIndexOrThrow("device_name")));
        device.setDeviceAddress(cursor.getString(cursor.getColumnIndexOrThrow("device_address")));
        device.setDeviceType(cursor.getInt(cursor.getColumnIndexOrThrow("device_type")));
    }
}
