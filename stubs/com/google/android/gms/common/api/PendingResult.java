/*
 * Plain stand-in, not the library's code: stands for com.google.android.gms.common.api.PendingResult
 * of Google Play services, which no registry serves here. The stand-in calls finish at once, so
 * the result is already there: await returns it and setResultCallback hands it to the callback on
 * the main thread.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult<R> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public R await(long time, TimeUnit unit) {
        return mResult;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mResult);
            }
        });
    }
}
