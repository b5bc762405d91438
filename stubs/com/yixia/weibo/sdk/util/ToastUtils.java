package com.yixia.weibo.sdk.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the yixia SDK's ToastUtils.
 */
public class ToastUtils {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
