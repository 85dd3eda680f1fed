/*
 * Filters incoming broadcasts down to the night alarm and forwards its picture URL to
 * NotifyService as a "notifyNight" start. Only the action and notify_type are checked; the imgUrl
 * extra is copied across as it is, null included.
 */
package com.minovex.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.debug.log.Logger;

/**
 * Receives the daily 17:00 alarm of NightNotifier (action
 * android.media.action.DISPLAY_PAINT_NOTIFICATION, notify_type 1) and hands it to NotifyService,
 * which loads the picture and posts the notification off the main thread.
 */
public class NotifyReceiver extends BroadcastReceiver {

    static final String ACTION_ALARM = "android.media.action.DISPLAY_PAINT_NOTIFICATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_ALARM.equals(intent.getAction())) {
            return;
        }
        // A missing notify_type reads as 0, so such an alarm is logged and then ignored.
        int type = intent.getIntExtra("notify_type", 0);
        Logger.debug("NotifyReceiver", "alarm", type);
        if (type != 1) {
            return;
        }
        Intent service = new Intent(context, NotifyService.class);
        service.setAction("notifyNight");
        service.putExtra("imgUrl", intent.getStringExtra("imgUrl"));
        try {
            // From Android O on, a service started from the background has to be started as a
            // foreground service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service);
            } else {
                context.startService(service);
            }
        } catch (Exception e) {
            // A start refused in the background drops tonight's notification only.
            Logger.error("NotifyReceiver", "service not started", e.getMessage());
        }
    }
}
