/*
 * A started service that refuses binding; onStartCommand does no work and returns START_STICKY, so
 * the system recreates the service after killing it.
 */
package com.minovex.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

public class WatchDogService extends Service {

    private static String TAG = WatchDogService.class.getSimpleName();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
