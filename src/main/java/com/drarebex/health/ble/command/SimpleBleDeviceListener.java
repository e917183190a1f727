/*
 * Adapter for BleDeviceListener whose callbacks only log the device name or the data as lowercase
 * hex, and whose user-query callback does nothing; subclasses override just the callbacks they
 * need.
 */
package com.drarebex.health.ble.command;

import android.util.Log;

import java.util.List;

/**
 * 适配器，只需重写需要的回调
 */

public abstract class SimpleBleDeviceListener implements BleDeviceListener {
    private static final String TAG = "SimpleBleDeviceListener";
    boolean log;

    @Override
    public void onConnected(String device) {
        log(device);
    }

    @Override
    public void onDisconnected(String device) {
        log(device);
    }

    @Override
    public void onReceivedValue(String device, String header, byte[] data) {
        log(HexUtil.bytesToHexString(data));
    }

    @Override
    public void onWriteValue(String gatt, String device, byte[] data, boolean status) {
        log(HexUtil.bytesToHexString(data));
    }

    /**
     * 读取数据的结果
     * @param gatt
     * @param device
     * @param data
     * @param status
     */
    @Override
    public void onReadValue(String gatt, String device, byte[] data, boolean status) {
        log(HexUtil.bytesToHexString(data));
    }

    @Override
    public <T> void onQueryUsered(int number, List<T> userInfos) {


    }

    /**
     * Logs at info level only after isLog(true); the flag starts false, so by default every
     * callback here stays silent.
     */
    void log(String message) {
        if (log) {
            Log.i(TAG, message);
        }
    }

    public void isLog(boolean log) {
        this.log = log;
    }


}
