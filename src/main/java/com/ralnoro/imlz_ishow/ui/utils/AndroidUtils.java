/*
 * Static holder for the application context. getContext returns null until init runs, and init
 * keeps only getApplicationContext, not the context passed in.
 */
package com.ralnoro.imlz_ishow.ui.utils;

import android.content.Context;

/**
 * Holds the application context for helpers that outlive screens.
 */
public class AndroidUtils {
    private static Context context;

    public static void init(Context context) {
        AndroidUtils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
