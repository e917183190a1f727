/*
 * Holds one static BaseBleOptions shared by every subclass instance, whose connection methods
 * simply delegate to it. getInstance() installs a fresh DefaultBleOptions, closing the previous
 * one, then creates the requested subclass by reflection. Every delegating method needs options to
 * be set first.
 */
package com.drarebex.health.ble.base;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.support.annotation.NonNull;

import com.drarebex.health.ble.DefaultBleOptions;

/**
 * 与业务相关的封装的蓝牙的基类
 */
public abstract class BleBaseBluetooth {

    private static final String TAG = "BleBaseBluetooth";

    /**
     * 连接成功的蓝牙缓冲区
     * 注意：这里是静态的，也就是大家都用同一个连接，所以不允许同时连接多个设备
     * 但是实际应用中，一般只需要连接一个纯功能设备即可
     */
    static BaseBleOptions mBaseBleOptions;

    /**
     * 获取BaseBleOptions对象
     */
    public static BaseBleOptions getBaseBleOptions() {
        return mBaseBleOptions;
    }

    /**
     * 设置BaseBleOptions对象
     */
    public static void setBaseBleOptions(BaseBleOptions baseBleOptions) {
        // Closing the old options releases its GATT before the reference is replaced.
        if (mBaseBleOptions != null) {
            mBaseBleOptions.close();
            mBaseBleOptions = null;
        }
        mBaseBleOptions = baseBleOptions;
    }

    /**
     * 获取实例
     */
    @NonNull
    public static <T extends BleBaseBluetooth> T getInstance(Class<T> useClass, Context context) {
        setBaseBleOptions(new DefaultBleOptions(context));
        try {
            // Needs an accessible no-argument constructor; otherwise it returns null, with the new
            // options already installed.
            return useClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
    }



    public synchronized boolean connect(final String address) {
        return mBaseBleOptions.connect(address);
    }

    public void init(BaseBleOptions  baseBleOptions)
    {
        // Unlike setBaseBleOptions(), this replaces the shared options without closing the
        // previous ones.
        mBaseBleOptions = baseBleOptions;
    }

    public void disconnect() {
        mBaseBleOptions.disconnect();
    }

    void loadStart() {
        mBaseBleOptions.taskLooperStart();
    }

    boolean writeCharacteristic(BluetoothGattCharacteristic mWriteCharacteristic) {
        return mBaseBleOptions.writeCharacteristic(mWriteCharacteristic);
    }

    public void loadClose() {
        mBaseBleOptions.loadClose();
    }

    void close() {
        mBaseBleOptions.close();
    }


}
