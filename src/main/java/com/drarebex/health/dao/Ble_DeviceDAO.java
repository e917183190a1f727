/*
 * Create, read, update and delete operations for stored device records, with lookups by type or id
 * and deletion of one or all.
 */
package com.drarebex.health.dao;

import android.content.Context;

import com.drarebex.health.entity.BleDevice;

import java.util.List;

public interface Ble_DeviceDAO {
    public void insert(Context context1, BleDevice device);

    public void update(Context context1, BleDevice device);

    public List<BleDevice> queryAll(Context context1);

    public List<BleDevice> queryByType(Context context1, int deviceType);

    public BleDevice queryById(Context context1, int id);

    public void deleteAll(Context context1);

    public void deleteById(Context context1, int id);
}
