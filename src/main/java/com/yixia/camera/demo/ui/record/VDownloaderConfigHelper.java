/*
 * Holds static, reassignable settings for a video downloader: the notification icon, title, text
 * and target class (the last three start as null), and the authority and package name.
 */
package com.yixia.camera.demo.ui.record;

import com.ralnoro.imlz_ishow.R;

/**
 * 功能：视频下载器的配置
 */
public final class VDownloaderConfigHelper {
    public static int NOTIFICATION_ICON = R.drawable.ic_launcher;
    public static String NOTIFICATION_CONTENT_TITLE;
    public static String NOTIFICATION_CONTENT_TEXT;
    public static Class<?> NOTIFICATION_CLASS;
    public static String AUTHORITY = "com.yixia.videoeditor.vdownloader";
    public static String PACKAGE_NAME = "com.yixia.videoeditor";
}
