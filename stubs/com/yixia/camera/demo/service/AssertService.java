package com.yixia.camera.demo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the yixia demo's AssertService, which unpacks the recorder's themes bundled in
 * assets (ConstantsEx.THEME_ORDER). This app bundles none, so it only stops itself.
 */
public class AssertService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
