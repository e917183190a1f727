package com.drarebex.health;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataDeleteRequest;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

/**
 * Inserts a single weight value into the Google Fit History API.
 */
public class UpdateAndVerifyDataTaskWeight extends AsyncTask<Void, Void, Void> {
    /**
     * Also used as the log tag, and the DataSource stream name below is built from it, so changing
     * it changes the stream name.
     */
    String TAG = "UpdateAndVerifyDataTask";
    // The weight value to write, as a decimal string.
    String countDelta ;
    Context mContext;
    GoogleApiClient mClient;
    long timeStamp;

    public UpdateAndVerifyDataTaskWeight(Context mContext, GoogleApiClient mClient, long day, String countDelta){
        this.mContext = mContext;
        this.mClient = mClient;
        this.timeStamp = day;
        this.countDelta =countDelta;
    }

    /**
     * Runs off the UI thread, which the blocking await below needs: it can hold this thread for up
     * to one minute.
     */
    @Override
    protected Void doInBackground(Void... params) {

        DataSet updatedDataSet = insertOrUpdateFitnessData();

        Log.i(TAG, "Updating the dataset in the History API.");
        // On timeout, await returns a Status that is not successful, so the failure branch also
        // covers a call that never completed.
        com.google.android.gms.common.api.Status insertStatus =
                Fitness.HistoryApi.insertData(mClient, updatedDataSet)
                        .await(1, TimeUnit.MINUTES);

        // Check whether the insertion succeeded.
        if (!insertStatus.isSuccess()) {
            Log.i(TAG, "insertStatus.getStatusMessage()"+ insertStatus.getStatusMessage());
            Log.i(TAG, "There was a problem updating the dataset.");
            // Both paths return null, so onPostExecute cannot tell success from failure; the
            // outcome only reaches the log.
            return null;
        }
        Log.i(TAG, "Data update was successful.");
        return null;

    }

    /**
     * Builds the one-point weight DataSet without sending it; doInBackground does the insert.
     */
    private DataSet insertOrUpdateFitnessData() {
        Log.i(TAG, "Creating a new data update request.");

        // Create a data source
        DataSource dataSource = new DataSource.Builder()
                .setAppPackageName(mContext)
                .setDataType(DataType.TYPE_WEIGHT )
                .setType(DataSource.TYPE_RAW)
                .setStreamName(TAG + " - calories count")
                .build();

        // Create a data set
        DataSet dataSet = DataSet.create(dataSource);
        // A single data point at the given time, holding the weight as a float.
        DataPoint dataPoint = DataPoint.create(dataSource);
        // timeStamp is taken as epoch milliseconds.
        dataPoint.setTimestamp(timeStamp, TimeUnit.MILLISECONDS);
        // countDelta must be a plain decimal string such as "72.5", which becomes 72.5f. A
        // non-numeric string throws NumberFormatException and null throws NullPointerException,
        // both on the worker thread.
        BigDecimal d = new BigDecimal(countDelta );
        dataPoint.getValue(Field.FIELD_WEIGHT).setFloat(d.floatValue());
        dataSet.add(dataPoint);

        return dataSet;
    }

    /**
     * Delete the weight data at {@link #timeStamp} from the History API.
     */
    public void deleteData() {
        Log.i(TAG, "Deleting today's step count data.");

        // The interval spans a single millisecond starting at timeStamp, so the request covers
        // only weight data at exactly timeStamp.
        DataDeleteRequest request = new DataDeleteRequest.Builder()
                .setTimeInterval(timeStamp, timeStamp + 1, TimeUnit.MILLISECONDS)
                .addDataType(DataType.TYPE_WEIGHT)
                .build();
        // Does not block, so this may be called from the UI thread; the result is only logged.
        Fitness.HistoryApi.deleteData(mClient, request).setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {

            @Override
            public void onResult(com.google.android.gms.common.api.Status status) {
                if (status.isSuccess()) {
                    Log.i(TAG, "Successfully deleted weight count data.");
                } else {
                    Log.i(TAG, "Failed to delete weight count data.");
                }
            }
        });

    }
}
