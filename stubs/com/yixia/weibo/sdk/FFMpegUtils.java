package com.yixia.weibo.sdk;

/**
 * Stand-in for the yixia SDK's FFMpegUtils: the log options spliced in after "ffmpeg " in
 * command lines, written for Debian's ffmpeg (verbose in debug mode, errors only otherwise).
 */
public class FFMpegUtils {

    public static String getLogCommand() {
        return VCamera.isDebugMode() ? "-loglevel verbose" : "-loglevel error";
    }
}
