// Stand-in for the ImageSelector library's com.yongchun.library.utils.ScreenUtils (not served by any registry).
package com.yongchun.library.utils;

import android.content.Context;

/**
 * Screen size and unit conversion from the context's display metrics.
 */
public class ScreenUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
