package com.drarebex.health.utils;

import android.util.Log;

/**
 * The app's log calls. A null message is logged as "null" instead of making android.util.Log
 * throw.
 */
public class BleLog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
