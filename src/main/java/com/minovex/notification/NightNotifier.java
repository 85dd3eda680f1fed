/*
 * Schedules a daily evening reminder and builds the notification it shows. scheduleNotify sets a
 * repeating wake-up alarm at 17:00 local time that broadcasts to NotifyReceiver. When
 * NotifyService handles its notifyNight action, scheduleNightNotify loads a picture, trying a
 * 200-pixel thumbnail first and then the full image URL. showNightNotify then picks the title and
 * text by weekday and by whether the main screen was opened today, and posts the notification on
 * the nightly channel under one fixed id. The instance methods handle the alarm; the static ones
 * handle the display.
 */
package com.minovex.notification;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.ImageLoader;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.image.url.parser.ImageUrlParser;
import com.minovex.business.main.MainActivity;
import com.minovex.business.splash.SplashActivity;
import com.minovex.notification.text.NotificationTextProvider;
import com.paintitfunny.colorbynumber.R;

import java.util.Calendar;
import java.util.concurrent.ExecutionException;

public class NightNotifier {

    private static final String TAG = "a";
    /**
     * Eagerly created singleton; the class keeps no fields, so the instance only gives callers a
     * shared handle for the alarm methods.
     */
    private static final NightNotifier instance = new NightNotifier();

    private NightNotifier() {

    }

    public static NightNotifier getInstance() {
        return instance;
    }

    public void scheduleNotify(Context context) {
        scheduleDailyAlarm(context, 17, 2 * 3600 * 1000);
    }

    public void cancelNightAlarm(Context context) {
    }

    /**
     * Finds the next 17:00 and repeats daily from there. Called at 18:30, today's 17:00 has
     * passed, so the first alarm is 17:00 tomorrow; called at 09:00, it fires at 17:00 today.
     */
    private void scheduleDailyAlarm(Context context, int hour, final int interval) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Intent alarmIntent = buildAlarmIntent(context);
        // Request code 1 with an identical intent yields the same PendingIntent, so scheduling
        // again replaces the earlier alarm instead of adding a second one.
        PendingIntent sender = PendingIntent.getBroadcast(context, 1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar date = Calendar.getInstance();
        // Only hour, minute and second are reset; the milliseconds of the current time carry over
        // into the trigger time.
        date.set(Calendar.HOUR_OF_DAY, hour);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        Calendar now = Calendar.getInstance();
        if (now.after(date)) {
            Logger.debug(TAG, "now is after alarm, date+=1");
            date.add(Calendar.DATE, 1);
        }
        long exactTime = date.getTimeInMillis();
        Logger.debug(TAG, "night alarm repeating at " + exactTime + "---date: " + date.toString());
        try {
            // Any exception from setRepeating is caught here, so the caller never sees one.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, exactTime, AlarmManager.INTERVAL_DAY, sender);
        } catch (Exception e) {

        }
    }

    private Intent buildAlarmIntent(Context context) {
        // The explicit class means only NotifyReceiver gets this broadcast; notify_type 1 travels
        // with it as an extra.
        Intent intent = new Intent(NotifyReceiver.ACTION_ALARM);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("notify_type", 1);
        intent.setClass(context.getApplicationContext(), NotifyReceiver.class);
        return intent;
    }

    /**
     * Blocks while the image downloads, so it must run off the main thread; NotifyService calls it
     * from onHandleIntent, which IntentService runs on a worker thread. A null or empty URL skips
     * loading, and the launcher icon is used later.
     */
    static void scheduleNightNotify(Context context, String imgUrl) {
        Logger.debug(TAG, "scheduleNightNotify");
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(imgUrl)) {
            final String thumb = ImageUrlParser.getThumbUrlTemplate(imgUrl);
            // 先获取小图
            if (thumb != null) {
                // The template's {size} placeholder is filled with 200, matching the 200 by 200
                // size that loadBitmap requests.
                bitmap = loadBitmap(context, thumb.replace("{size}", String.valueOf(200)));
            }
            // 获取失败再获取原图
            if (bitmap == null) {
                bitmap = loadBitmap(context, imgUrl);
            }
        }

        NightNotifier.showNightNotify(context, bitmap);
    }

    /**
     * get() waits for the loader's result. An interrupt or a failed load is printed and becomes
     * null, so the caller can fall back to the next source.
     */
    private static Bitmap loadBitmap(Context context, String url) {
        try {
            return ImageLoader.withCustom(context).asBitmap()
                    .load(url)
                    .submit(200, 200)
                    .get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void showNightNotify(Context context, Bitmap bitmap) {
        Logger.debug(TAG, "showNightNotify ");
        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifyManager == null) {
            Logger.error(TAG, "Can't show night notify, because NotificationManager is null");
            return;
        }

        Intent splashIntent = new Intent(context, SplashActivity.class);
        splashIntent.setAction("notifyNight");

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("extraTab", 0);

        // The back stack is MainActivity's declared parents, then MainActivity opened on tab 0,
        // with SplashActivity and its notifyNight action on top. A tap opens the splash screen,
        // and going back lands on the main screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);
        stackBuilder.addNextIntent(splashIntent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);

        // Channels exist only from Android 8.0; the builder below names the nightly channel either
        // way, and older versions ignore it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context.getApplicationContext(), "nightly");
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                "nightly");

        Resources resources = context.getResources();
        String flag = resources.getString(R.string.pbn_language_flag);

        // Title and content use the same index, so both strings always come from the same weekday.
        int dayIndex = getLocalDayIndex();
        String title;
        String content;

        // If the app was already opened today, the downloaded picture is replaced by the launcher
        // icon. Otherwise the picture is kept, and the icon is only a fallback when the load
        // failed or was skipped.
        if (TodayOpenPrefs.wasOpenedToday()) {
            title = NotificationTextProvider
                    .getOpenedTodayTitle(flag, resources, dayIndex);
            content = NotificationTextProvider
                    .getOpenedTodayContent(flag, resources, dayIndex);

            bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.ic_launcher);
        } else {
            title = NotificationTextProvider
                    .getNotOpenedTitle(resources, flag, dayIndex);
            content = NotificationTextProvider
                    .getNotOpenedContent(resources, flag, dayIndex);

            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_launcher);
            }
        }

        fillNotification(pendingIntent, builder, bitmap, title, content);

        try {
            // Cancelling id 1002 before posting under the same id means the new notice replaces
            // any earlier one still shown.
            notifyManager.cancel(1002);
            notifyManager.notify(1002, builder.build());
            // The show event is queued until PbnAnalyze is initialized rather than sent at once.
            PbnAnalyze.runWhenInitialized(() -> {
                PbnAnalyze.NotifyTracker.showNotifyAt5pm();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void fillNotification(PendingIntent pendingIntent, NotificationCompat.Builder builder, Bitmap bitmap, String title, String content) {
        RemoteViews remoteViews = new RemoteViews(
                App.getInstance().getPackageName(), R.layout.notify);

        remoteViews.setTextViewText(R.id.tv_title, title);
        remoteViews.setTextViewText(R.id.tv_content, content);

        // The custom RemoteViews layout shows the title and content, and the standard title and
        // text are set alongside it. Auto-cancel removes the notification once it is tapped.
        builder.setContent(remoteViews)
                .setContentTitle(title)
                .setTicker("")
                .setContentText(content)
                .setLargeIcon(bitmap)
                .setSmallIcon(R.drawable.ic_notify)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
    }

    /**
     * Maps Calendar's Sunday=1 through Saturday=7 onto Monday=0 through Sunday=6. Monday gives
     * (2+5)%7 = 0, Saturday gives (7+5)%7 = 5, and Sunday gives (1+5)%7 = 6.
     */
    private static int getLocalDayIndex() {
        Calendar calendar = Calendar.getInstance();
        // 星期天算第七天
        return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    /**
     * Returns the channel id, or null when no NotificationManager is available. Creating a channel
     * that already exists adds no duplicate, so this can run before every notification.
     */
    @TargetApi(26)
    private static String createChannel(Context context, String id) {
        NotificationManager notificationManager =
                (NotificationManager) context.getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);

        String appName = context.getResources().getString(R.string.pbn_app_name);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(id, appName, importance);

        // Configure the notification channel.
        channel.setLightColor(context.getColor(R.color.colorBlue));

        // VISIBILITY_PRIVATE shows the notification on a secure lock screen with its contents
        // hidden.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        } else {
            id = null;
        }
        return id;
    }


}
