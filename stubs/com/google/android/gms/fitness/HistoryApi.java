/*
 * Plain stand-in, not the library's code: stands for com.google.android.gms.fitness.HistoryApi of
 * Google Play services, which no registry serves here, and no Google service can be reached from
 * here. It keeps in memory and logs every data set it is given, so an upload can be seen with its
 * values and times (getInsertedDataSets), and deletes from what it keeps.
 */
package com.google.android.gms.fitness;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.request.DataDeleteRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HistoryApi {

    private static final String TAG = "Fitness.HistoryApi";

    private final List<DataSet> mInserted = new ArrayList<>();

    HistoryApi() {
    }

    public PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet) {
        if (client == null || !client.isConnected()) {
            Log.i(TAG, "insertData refused, client not connected: " + dataSet);
            return new PendingResult<>(new Status(Status.ERROR, "client not connected"));
        }
        synchronized (mInserted) {
            mInserted.add(dataSet);
        }
        Log.i(TAG, "insertData (kept by the stand-in): " + dataSet);
        return new PendingResult<>(new Status(Status.SUCCESS, null));
    }

    /** Removes the kept points of the request's data types whose time lies in its interval. */
    public PendingResult<Status> deleteData(GoogleApiClient client, DataDeleteRequest request) {
        if (client == null || !client.isConnected()) {
            Log.i(TAG, "deleteData refused, client not connected: " + request);
            return new PendingResult<>(new Status(Status.ERROR, "client not connected"));
        }
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        int removed = 0;
        synchronized (mInserted) {
            for (DataSet set : mInserted) {
                if (!request.getDataTypes().contains(set.getDataType())) {
                    continue;
                }
                for (Iterator<DataPoint> it = set.getDataPoints().iterator(); it.hasNext(); ) {
                    long time = it.next().getTimestamp(TimeUnit.MILLISECONDS);
                    if (time >= start && time <= end) {
                        it.remove();
                        removed++;
                    }
                }
            }
        }
        Log.i(TAG, "deleteData " + request + ": " + removed + " point(s) removed");
        return new PendingResult<>(new Status(Status.SUCCESS, null));
    }

    /** Every data set inserted so far, oldest first (a copy). */
    public List<DataSet> getInsertedDataSets() {
        synchronized (mInserted) {
            return new ArrayList<>(mInserted);
        }
    }
}
