package com.yixia.weibo.sdk.util;

/**
 * Stand-in for the yixia SDK's StringUtils.
 */
public class StringUtils {

    /** null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
