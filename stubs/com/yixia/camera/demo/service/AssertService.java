package com.yixia.camera.demo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.yixia.weibo.sdk.util.ConstantsEx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the yixia demo's AssertService: on a worker thread it unpacks the recording
 * themes shipped in assets as "<name>.zip" (names from ConstantsEx.THEME_ORDER; those missing
 * are skipped) into the "Theme" cache folder, then stops itself.
 */
public class AssertService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread() {
            public void run() {
                File cache = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
                File themes = new File(cache, "Theme");
                themes.mkdirs();
                for (String name : ConstantsEx.THEME_ORDER) {
                    try {
                        unzip(getAssets().open(name + ".zip"), new File(themes, name));
                    } catch (IOException e) {
                        Log.d("AssertService", "no theme " + name);
                    }
                }
                stopSelf(startId);
            }
        }.start();
        return START_NOT_STICKY;
    }

    private static void unzip(InputStream in, File dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            byte[] buf = new byte[8192];
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = zip.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
