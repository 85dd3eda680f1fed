/*
 * Turns epoch milliseconds into day boundaries, day counts and display strings, using the default
 * time zone and locale. startOfDay is the base for the same-day checks, while daysBetween works
 * from each Calendar's own zone offsets.
 */
package com.minovex.library.base;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time helpers. Days are calendar days in the device's time zone.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * Midnight (local time) that starts the day holding timeMillis.
     */
    public static long startOfDay(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        // Clearing hour, minute, second and millisecond leaves the same date at 00:00:00.000 local
        // time; for example, 14:30 gives 00:00 of that day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long dayStart(long timeMillis) {
        return startOfDay(timeMillis);
    }

    public static long getDayStart(long timeMillis) {
        return startOfDay(timeMillis);
    }

    public static boolean isToday(long timeMillis) {
        return startOfDay(timeMillis) == startOfDay(System.currentTimeMillis());
    }

    /**
     * Today as "yyyy-MM-dd", e.g. "2020-07-31".
     */
    public static String getTodayDate() {
        return formatDate(System.currentTimeMillis());
    }

    /**
     * The day of timeMillis as "yyyy-MM-dd".
     */
    public static String formatDate(long timeMillis) {
        return format(timeMillis, "yyyy-MM-dd");
    }

    public static String format(long timeMillis, String pattern) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe; an
        // invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * A count of seconds as a "HH:mm:ss" countdown, e.g. 3725 gives "01:02:05". Hours are not
     * wrapped at 24; a negative count shows as "00:00:00".
     */
    public static String formatSeconds(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long hours = seconds / 3600;
        // The remainder after whole hours is split into minutes. Hours above 99 simply print with
        // more digits, so 360000 gives "100:00:00".
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
    }

    /**
     * Calendar days from the day of from to the day of to, whatever the time of day: 23:59 to
     * 00:01 the next day is 1. Negative when to is the earlier day.
     */
    public static int daysBetween(Calendar from, Calendar to) {
        long fromDay = localEpochDay(from);
        long toDay = localEpochDay(to);
        return (int) (toDay - fromDay);
    }

    private static long localEpochDay(Calendar calendar) {
        // The zone offset of that moment is added, so daylight-saving days still count as one.
        long local = calendar.getTimeInMillis()
                + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        long day = local / 86400000L;
        // Java division rounds toward zero, which would put a local time before 1970 one day late;
        // stepping down when the remainder is negative gives the floor, so -1 ms is day -1, not 0.
        return local % 86400000L < 0 ? day - 1 : day;
    }
}
