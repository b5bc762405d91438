/*
 * Reports a video upload that runs on after its screen has closed, through one shared instance.
 * init stores the video and cover paths, and showNotification builds the notification builder from
 * them. updaeNotification and showPublicResultDialog reuse that builder, so showNotification must
 * come before either. Every stage renotifies under the same id, so a single notification changes
 * in place, while progress and result also go out as events.
 */
package com.ralnoro.imlz_ishow.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ralnoro.imlz_ishow.R;

import java.io.File;

/**
 * Shows a video upload that goes on after its screen has closed: a notification with the
 * progress, event 111 with the percent (text) for the home tabs' progress bars, and a dialog
 * with the result; a failure posts event 112.
 */
public class PublilcVideoHelper {
    /**
     * One fixed id, so each notify replaces the previous upload notification instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "public_video";
    private static final PublilcVideoHelper instance = new PublilcVideoHelper();

    private String videoPath;
    private String coverPath;
    /**
     * Set by showNotification and shared by the later updates, which require it.
     */
    private NotificationCompat.Builder builder;

    public static PublilcVideoHelper getInstance() {
        return instance;
    }

    /** The video being uploaded and its cover image. */
    public void init(String videoPath, String coverPath) {
        this.videoPath = videoPath;
        this.coverPath = coverPath;
    }

    /** Shows the upload notification at 0 percent. */
    public void showNotification() {
        Context context = AndroidUtils.getContext();
        // Notification channels exist only from Android O, so the channel is created only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager().createNotificationChannel(new NotificationChannel(CHANNEL_ID, "视频上传", NotificationManager.IMPORTANCE_LOW));
        }
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeFile(coverPath))
                .setContentTitle("正在上传视频")
                .setContentText(new File(videoPath).getName())
                .setOngoing(true)
                .setProgress(100, 0, false);
        // The notification is ongoing, so the user cannot swipe it away while the upload runs.
        manager().notify(NOTIFICATION_ID, builder.build());
    }

    /** Shows the percent (0-100) in the notification and posts it as event 111. */
    public void updaeNotification(int percent) {
        // The maximum is 100, so the percent maps straight onto the bar: 40 fills it to 40
        // percent.
        builder.setProgress(100, percent, false);
        manager().notify(NOTIFICATION_ID, builder.build());
        EventManager.post(111, String.valueOf(percent));
    }

    /**
     * Ends the notification with the result (ok 1 is success, 0 failure) and shows it in a dialog
     * over the screen on top. Success posts 111 at 100 and failure 112, so the progress bars hide.
     */
    public void showPublicResultDialog(int ok, Object result) {
        String msg = ok == 1 ? "视频发布成功" : "视频发布失败";
        // setProgress(0, 0, false) removes the bar, and clearing ongoing lets the user dismiss the
        // finished notification.
        builder.setOngoing(false).setProgress(0, 0, false).setContentTitle(msg);
        manager().notify(NOTIFICATION_ID, builder.build());
        if (ok == 1) {
            EventManager.post(111, "100");
        } else {
            EventManager.post(112, null);
        }
        // The dialog needs a live activity; with none on top, only the notification shows the
        // result.
        Activity activity = ActivityManageUtil.getActivityManager().currentActivity();
        if (activity != null) {
            new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton("确定", null).show();
        }
    }

    private NotificationManager manager() {
        return (NotificationManager) AndroidUtils.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
