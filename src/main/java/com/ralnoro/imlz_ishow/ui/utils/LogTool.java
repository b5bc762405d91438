/*
 * Sends debug messages to logcat under one fixed tag.
 */
package com.ralnoro.imlz_ishow.ui.utils;

import android.util.Log;

/**
 * Debug log of the app.
 */
public class LogTool {
    private static final String TAG = "imlz_ishow";

    public static void d(String msg) {
        // A null message is logged as the text "null".
        Log.d(TAG, String.valueOf(msg));
    }
}
