/*
 * Plain stand-in, not the library's code: stands for com.testin.agent.TestinAgent, the Testin
 * crash-report service, which no registry serves and which is not rebuilt here. init only logs
 * what it was given; no crash reports are collected or sent.
 */
package com.testin.agent;

import android.content.Context;
import android.util.Log;

public class TestinAgent {

    private static final String TAG = "TestinAgent";

    public static void init(Context context, String appKey, String channel) {
        Log.i(TAG, "init (stand-in, nothing is reported): appKey=" + appKey + ", channel=" + channel);
    }
}
