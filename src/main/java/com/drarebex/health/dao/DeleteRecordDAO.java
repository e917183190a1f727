/*
 * Storage contract for deletion records, kept per user and data type.
 */
package com.drarebex.health.dao;

import android.app.Activity;
import android.content.Context;

import com.drarebex.health.entity.DeleteRecord;

import java.util.List;

public interface DeleteRecordDAO {
    boolean insert(Context context, DeleteRecord record);

    List<DeleteRecord> queryByUserId(Context context, int userId, int dataType);

    /**
     * The argument is a user id; the implementation removes all of that user's records.
     */
    void deleteById(Activity activity, int userId);

    void deleteAll(Activity activity);
}
