/*
 * Two read-only lookups through system services: whether a named process is out of the foreground,
 * and the app's own version name.
 */
package com.ralnoro.imlz_ishow.ui.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the app's package and process.
 */
public class PackageUtils {

    /** True unless a process of the package runs in the foreground. */
    public static boolean isBackgroundRunning(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only a process named exactly like the package counts, so a separate process whose name
        // adds a suffix to the package name is not matched.
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.processName.equals(packageName)) {
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // No matching process was found, which is reported as background.
        return true;
    }

    /** The manifest's versionName, or "" if the package is not found. */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
