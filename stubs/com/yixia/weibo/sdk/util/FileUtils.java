package com.yixia.weibo.sdk.util;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the yixia SDK's FileUtils: free space, cache folders and path helpers.
 */
public class FileUtils {

    /** Free space in MB where recordings go: shared storage if mounted, else internal storage. */
    public static double showFileAvailable(Context context) {
        File dir = DeviceUtils.checkIsHasSdcard() ? context.getExternalFilesDir(null) : context.getFilesDir();
        return (dir == null ? context.getFilesDir() : dir).getUsableSpace() / 1024d / 1024d;
    }

    /** The folder {@code name} in the external cache folder, or in the internal one if there is none. */
    public static File getCacheDiskPath(Context context, String name) {
        File cache = context.getExternalCacheDir();
        return new File(cache != null ? cache : context.getCacheDir(), name);
    }

    /** Joins two path parts with one separator. */
    public static String concatPath(String dir, String name) {
        return dir.endsWith(File.separator) ? dir + name : dir + File.separator + name;
    }

    /** Deletes the file; true if it is gone. */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return !file.exists() || file.delete();
    }
}
