package com.yixia.camera.demo.log;

import android.util.Log;

/**
 * Stand-in for the yixia demo's Logger: writes to logcat under the tag "VCamera".
 */
public class Logger {

    private static final String TAG = "VCamera";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable e) {
        Log.e(TAG, "", e);
    }
}
