package com.yixia.weibo.sdk;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the yixia recording SDK's VCamera (a native SDK not served by any registry):
 * it makes the cache folder and keeps the debug flag. The SDK's native ffmpeg is replaced by
 * Debian's ffmpeg programs (see UtilityAdapter).
 */
public class VCamera {

    private static boolean sDebugMode;

    /** Creates the folder where recordings go (the recorder writes into AppConfig.VIDEO_DIR, which the app passes here). */
    public static void setVideoCachePath(String path) {
        new File(path).mkdirs();
    }

    /** true sends ffmpeg's output to logcat. */
    public static void setDebugMode(boolean debug) {
        sDebugMode = debug;
    }

    public static boolean isDebugMode() {
        return sDebugMode;
    }

    /** Nothing to load here: ffmpeg is a program on this machine, not a native library. */
    public static void initialize(Context context) {
    }
}
