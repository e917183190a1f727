/*
 * Plain stand-in, not the library's code: stands for com.google.android.gms.common.ConnectionResult
 * of Google Play services, which no registry serves here. It carries an error code for
 * GoogleApiClient.OnConnectionFailedListener; the stand-in client never fails to connect.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + mErrorCode + "}";
    }
}
