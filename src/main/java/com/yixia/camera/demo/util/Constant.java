/*
 * String keys for passing a recorded video's path, duration, key and capture flag.
 */
package com.yixia.camera.demo.util;

public class Constant {
    public static final String RECORD_VIDEO_PATH = "path";
    public static final String RECORD_VIDEO_DURATION = "duration";
    public static final String RECORD_VIDEO_KEY = "key";
    public static final String RECORD_VIDEO_CAPTURE = "capture";
}
