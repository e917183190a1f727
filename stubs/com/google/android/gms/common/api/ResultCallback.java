/*
 * Plain stand-in, not the library's code: stands for com.google.android.gms.common.api.ResultCallback
 * of Google Play services, which no registry serves here. Receives a PendingResult's result on
 * the main thread.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
