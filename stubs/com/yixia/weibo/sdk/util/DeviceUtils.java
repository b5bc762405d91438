package com.yixia.weibo.sdk.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

/**
 * Stand-in for the yixia SDK's DeviceUtils: screen width, API level and shared storage checks.
 */
public class DeviceUtils {

    /** Screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** API 17 or later. */
    public static boolean hasJellyBeanMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /** Whether shared storage is mounted. */
    public static boolean checkIsHasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Free bytes on shared storage. */
    public static long freeSpaceOnSd() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }
}
