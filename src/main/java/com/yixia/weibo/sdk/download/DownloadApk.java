/*
 * Starts an APK download on a background DownloadThread and receives its reports on a handler; the
 * thread writes the downloaded file into the shared outputFile field and posts what 1 with a
 * percent, or what -1 with a message.
 */
package com.yixia.weibo.sdk.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;

public class DownloadApk {
    Context context;
    File outputFile;
    private static DownloadApk instance;

    public DownloadApk(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates one shared instance, so a context passed on later calls is ignored.
     */
    public static DownloadApk getInstance(Context context) {
        if (instance == null){
            instance = new DownloadApk(context);
        }
        return instance;
    }

    public void downloadApk(String url){
        new DownloadThread(DownloadApk.this,url).start();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the instance, so
     * the thread's messages are handled there.
     */
    Handler handler = new Handler(){
        int precent = 0;
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Only the percent from what 1 is kept; what 2 and -1 are accepted without any
                    // action.
                    precent = msg.arg1;
                    break;
                case 2:
                    break;
                case -1:
                    break;
            }
        };
    };

}
