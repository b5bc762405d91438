package com.yixia.camera.demo.util;

import android.content.Context;

/**
 * Stand-in for the yixia demo's ScreenUtils: holds the application context the app sets.
 */
public class ScreenUtils {

    public static Context context;
}
