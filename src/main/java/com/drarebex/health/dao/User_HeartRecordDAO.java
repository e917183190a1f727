/*
 * Storage contract for heart-rate records: insert, update, list all, list per user or per user and
 * date, and clear.
 */
package com.drarebex.health.dao;

import android.app.Activity;

import com.drarebex.health.entity.HeartRecord;

import java.util.List;

public interface User_HeartRecordDAO {

    boolean insert(Activity activity, HeartRecord record);

    /* 按登录用户id，查找表中所有满足条件的记录 */
    List<HeartRecord> queryByUserId(Activity activity, int userId);

    /**
     * Matches one user's records on an exact sign date string.
     */
    List<HeartRecord> queryBySignDate(Activity activity, String signDate,int userId);
    void update(Activity activity, HeartRecord record);

    List<HeartRecord> queryAll(Activity activity);

    void deleteAll(Activity activity);
}
