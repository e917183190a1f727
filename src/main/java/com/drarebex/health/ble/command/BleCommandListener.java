package com.drarebex.health.ble.command;

/**
 * 返回数据的监听接口
 */
public interface BleCommandListener {

    /**
     * 同步时间
     * @param header
     * @param funcode
     * @param data
     */
    void onSYNC(String header,String funcode,byte[] data);


    /**
     * 更新用户
     * @param header
     * @param funcode
     * @param data
     */
    void onUpdatedUserInfo(String header,String funcode,byte[] data);


    /**
     * 清除历史记录
     * @param header
     * @param funcode
     * @param data
     */
    void onClearHistoryed(String header,String funcode,byte[] data);

    /**
     * 复位设备
     * @param header
     * @param funcode
     * @param data
     */
    void onReset(String header,String funcode,byte[] data);


    /**
     * 查询用户（全部）
     * @param header
     * @param funcode
     * @param data
     */
    void onQueryedUserAll(String header,String funcode,byte[] data);


    /**
     * 删除用户
     * @param header
     * @param funcode
     * @param data
     */
    void onDeletedUser(String header,String funcode,byte[] data);

}
