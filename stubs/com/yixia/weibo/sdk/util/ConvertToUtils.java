package com.yixia.weibo.sdk.util;

import android.content.Context;

/**
 * Stand-in for the yixia SDK's ConvertToUtils.
 */
public class ConvertToUtils {

    /** dp to pixels, rounded. */
    public static int dipToPX(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The number in {@code s}, or {@code def} when it is null or not a number. */
    public static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
