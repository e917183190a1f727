/*
 * Hands out DAO implementations typed as their interfaces, so callers depend only on the
 * interfaces. Each getter constructs a fresh object on every call with no caching, so two calls
 * never return the same instance.
 */
package com.drarebex.health.dao;

public class DAOFactory {
    public static User_InfoDAO getUserInfoDAOInstance() {
        User_InfoDAO instance = new User_InfoDAOImpl();
        return instance;
    }
    public static User_HeartRecordDAO getUserHeartRecordDAOInstance() {
        User_HeartRecordDAO instance = new User_HeartRecordDAOImpl();
        return instance;
    }
    public static DeleteRecordDAO getDeleteRecordDAOInstance() {
        DeleteRecordDAO instance = new DeleteRecordDAOImpl();
        return instance;
    }
    /**
     * Ble_DeviceDAOImpl, AlarmDAOImpl and DeleteRecordDAOImpl open and close a DBHelper inside
     * every method, so their instances keep no database handle between calls.
     */
    public static Ble_DeviceDAO getBleDeviceDAOInstance() {
        Ble_DeviceDAO instance = new Ble_DeviceDAOImpl();
        return instance;
    }

    public static User_RecordDAO getUserRecordDAOInstance() {
        User_RecordDAO instance = new User_RecordDAOImpl();
        return instance;
    }

    public static AlarmDAO getAlarmDAOInstance() {
        AlarmDAO instance = new AlarmDAOImpl();
        return instance;
    }
    public static User_RecordSumDAO getUserRecordSumDAOInstance() {
        User_RecordSumDAO instance = new User_RecordSumDAOImpl();
        return instance;
    }
}
