/*
 * Downloads a URL into a temporary .apk file on a background thread and reports to the owning
 * DownloadApk's handler: what 1 with arg1 as a whole percent, or what -1 with a user-facing
 * message in obj. It picks the SD card when one is present with room for the advertised length,
 * otherwise the default temp directory, and stores the file in apk.outputFile, which the owner
 * shares.
 */
package com.yixia.weibo.sdk.download;

import android.os.Message;
import android.util.Log;

import com.yixia.weibo.sdk.util.DeviceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

final class DownloadThread extends Thread {
    final DownloadApk apk;

    DownloadThread(DownloadApk apk, String url) {
        this.apk = apk;
        this.url = url;
    }

    private final String url;

    @Override
    public final void run() {
        try {
            URLConnection conn = new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.connect();
            // getContentLength returns -1 when the length is unknown; the loop then posts no
            // progress because it requires file_size above zero.
            int file_size = conn.getContentLength();// 所有从服务器上获取到的数据总数
            InputStream inputStream = conn.getInputStream();
            if (inputStream == null)
                throw new RuntimeException("stream is null");

            int percent = 0;// 每接收到一段东西的时候，就出一次最新的进度

            if (DeviceUtils.checkIsHasSdcard()
                    && DeviceUtils.freeSpaceOnSd() > file_size) {
                apk.outputFile = File.createTempFile(
                        "YixiaVideoEditor", ".apk", new File("/sdcard/"));
            } else {
                try {
                    apk.outputFile = File.createTempFile("YixiaVideoEditor",
                            ".apk");
                } catch (Exception e) {
                    // If even the default temp file can't be created, the message is chosen by
                    // checking the card and its free space again, and the thread ends without
                    // downloading.
                    Message msg = apk.handler.obtainMessage();
                    msg.what = -1;
                    if (!DeviceUtils.checkIsHasSdcard()) {
                        msg.obj = "请插入存储卡并点击继续";
                    } else if (DeviceUtils.freeSpaceOnSd() < file_size) {
                        msg.obj = "请清理存储卡可用空间并点击继续";
                    } else {
                        msg.obj = "请清理内部存储空间并点击继续";
                    }
                    apk.handler.sendMessage(msg);
                    return;
                }
                // getFreeSpace measures the partition holding the new file; if it is below the
                // length, the empty file is deleted and the download stops.
                if (apk.outputFile.getFreeSpace() < file_size) {
                    apk.outputFile.delete();
                    Message msg = apk.handler.obtainMessage();
                    msg.what = -1;
                    msg.obj = "存储空间不足，请清理存储";
                    apk.handler.sendMessage(msg);
                    return;
                }
            }
            // Asks the VM to delete the file when it exits.
            apk.outputFile.deleteOnExit();
            Log.w("saveFileName", apk.outputFile.getAbsolutePath());


            FileOutputStream fos = new FileOutputStream(apk.outputFile);
            long down_file_size = 0;// 已经从服务器获取的数据
            byte[] buffer = new byte[10240];
            int len = 0;

            try {
                while ((len = inputStream.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                    down_file_size = len + down_file_size;
                    // Posts on every chunk while the percent is still 0, then only when the whole
                    // percent rises. With file_size 1,000,000 and 10240-byte reads, the first read
                    // gives 1%, and 2% waits for the second read at 20480 bytes. The long counter
                    // keeps the *100 from overflowing.
                    if (file_size > 0 && (percent == 0
                            || (int) (down_file_size * 100 / file_size) > percent)) {
                        percent = (int) (down_file_size * 100 / file_size);
                        Message msg = apk.handler.obtainMessage();
                        msg.what = 1;
                        msg.arg1 = percent;
                        apk.handler.sendMessage(msg);
                    }
                }
            } finally {
                // Closing runs on both normal end and read errors, and an error then still reaches
                // the outer catch.
                inputStream.close();
                fos.flush();
                fos.close();
            }
        } catch (Exception e) {
            // Every other failure, such as a null stream, a bad URL or a read error, posts the
            // same network message.
            e.printStackTrace();
            Message msg = apk.handler.obtainMessage();
            msg.what = -1;
            msg.obj = "下载失败，请检查网络并点击继续";
            apk.handler.sendMessage(msg);
        }
    }
}
