package com.up7723.http.keep;

import android.util.Log;

/**
 * Stand-in for the host SDK's log: passes the message on to android.util.Log.
 */
public class DevLog {

    private static final String TAG = "DevLog";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
