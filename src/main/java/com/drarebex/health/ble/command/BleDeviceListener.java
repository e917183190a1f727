package com.drarebex.health.ble.command;

import java.util.List;

/**
 * 蓝牙回调接口
 */
 public interface BleDeviceListener {
     /**
      * 连接成功
      *
      * @param device
      */
     void onConnected(String device);

     /**
      * 断开连接
      *
      * @param device
      */
     void onDisconnected(String device);

     /**
      * 接受到蓝牙返回的数据
      *
      * @param device
      * @param header
      * @param data
      */
     void onReceivedValue(String device, String header, byte[] data);

     /**
      * 写入/读取数据的结果
      *
      * @param gatt
      * @param device
      * @param data
      * @param status
      */
     void onWriteValue(String gatt,String device, byte[] data, boolean status);
     /**
      * Same parameters in the same order as onWriteValue. onQueryUsered leaves T to each caller,
      * so this interface does not fix the list's element type.
      */
     void onReadValue(String gatt,String device, byte[] data, boolean status);

    /**
     * 查询过程
     * @param number
     * @param userInfos
     */
    <T> void onQueryUsered(int number, List<T> userInfos);
 }
