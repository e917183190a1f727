/*
 * Plain stand-in, not the library's code: stands for com.google.android.gms.common.api.Status of
 * Google Play services, which no registry serves here. The outcome of a call: a status code (0 is
 * success) and a message.
 */
package com.google.android.gms.common.api;

public class Status {

    public static final int SUCCESS = 0;
    public static final int ERROR = 13;

    private final int mStatusCode;
    private final String mStatusMessage;

    public Status(int statusCode, String statusMessage) {
        mStatusCode = statusCode;
        mStatusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return mStatusCode == SUCCESS;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + mStatusCode + ", statusMessage=" + mStatusMessage + "}";
    }
}
