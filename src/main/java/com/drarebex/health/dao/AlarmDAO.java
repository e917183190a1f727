/*
 * Persistence operations for alarm settings: replace-style saving, listing all, and looking one up
 * by alarm type.
 */
package com.drarebex.health.dao;

import android.content.Context;

import com.drarebex.health.entity.Alarm;

import java.util.List;

public interface AlarmDAO {
    public void replace(Context context, Alarm alarm);

    public List<Alarm> queryAll(Context context1);

    public Alarm queryByAlarmType(Context context1, int alarmType);
}
