/*
 * Handles notification work intents one at a time on IntentService's worker thread. On Android 8.0
 * and later it puts itself in the foreground with its own small notification while it runs. The
 * notifyNight action passes the intent's imgUrl extra to NightNotifier, which blocks while it
 * loads the image and then posts the evening notice. The notifyNoon action is only logged.
 */
package com.minovex.notification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.debug.log.Logger;
import com.paintitfunny.colorbynumber.R;

public class NotifyService extends IntentService {

    public NotifyService() {
        super("NotifyService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A foreground notification needs a channel on these versions, so the channel is created
        // first. If no NotificationManager is available, the service does not enter the
        // foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("notifyService", "NotifyService", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager service = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
            if (service != null) {
                service.createNotificationChannel(channel);
                Notification notification = new Notification.Builder(this, "notifyService")
                        .setContentText("Paint.ly Funny").setSmallIcon(R.drawable.ic_notify).build();
                startForeground(2, notification);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing false ends the foreground state but leaves the foreground notification in place.
        stopForeground(false);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // An intent without an action is dropped, and an action that matches no case falls to
        // default and does nothing.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        String action = intent.getAction();
        switch (action) {
            case "notifyNoon":
                Logger.debug("NotifyService", "onHandleIntent notifyNoon");
                break;
            case "notifyNight":
                Logger.debug("NotifyService", "onHandleIntent notifyNight");
                String imgUrl = intent.getStringExtra("imgUrl");
                NightNotifier.scheduleNightNotify(this, imgUrl);
            default:
                break;
        }

    }
}
