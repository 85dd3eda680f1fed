/*
 * Covers the evening reminder from scheduling to posting. The first test reads the alarm that
 * ShadowAlarmManager recorded and checks its time and interval. It then hands the alarm's intent
 * to NotifyReceiver by hand and checks which service the receiver started. Another notify_type
 * must start nothing, and scheduleNightNotify must post notification 1002.
 */
package com.minovex.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The 17:00 alarm is set daily toward NotifyReceiver, which starts NotifyService; the service's
 * work posts notification 1002.
 */
@RunWith(RobolectricTestRunner.class)
public class NightNotifierTest {

    @Test
    public void alarmAtFiveRepeatsDailyTowardTheReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow records the alarm instead of waiting for it to go off, so the test can read
        // it back at once.
        NightNotifier.getInstance().scheduleNotify(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // The trigger time, read in the default zone, falls in the 17th hour of the day.
        assertEquals(17, at.get(Calendar.HOUR_OF_DAY));
        // INTERVAL_DAY makes the alarm repeat every 24 hours.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // getSavedIntent returns the intent that the PendingIntent wraps, so the test can deliver
        // it itself.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotifyReceiver.class.getName(), fired.getComponent().getClassName());

        new NotifyReceiver().onReceive(app, fired);
        // Robolectric records services that are started without running them, so the test only
        // inspects the intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("notifyNight", started.getAction());
        assertEquals(NotifyService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void otherAlarmTypeStartsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // Carries the alarm action, but a notify_type of 2 makes the receiver start no service.
        Intent intent = new Intent(NotifyReceiver.ACTION_ALARM).putExtra("notify_type", 2);
        new NotifyReceiver().onReceive(app, intent);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void nightNotificationIsPosted() {
        Application app = RuntimeEnvironment.getApplication();
        // The check on the next lines expects the notification to be posted within this call, even
        // with a null second argument.
        NightNotifier.scheduleNightNotify(app, null);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(1002));
    }
}
