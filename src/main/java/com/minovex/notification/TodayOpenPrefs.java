/*
 * Stores when the main screen was last opened and reports whether that was today; NightNotifier
 * uses the answer to choose its message.
 */
package com.minovex.notification;

import com.minovex.library.base.Prefs;
import com.minovex.library.base.TimeUtils;

public class TodayOpenPrefs {
    public static void recordMainOpen() {
        Prefs.putLong("pref_today_main_open", System.currentTimeMillis());
    }


    public static long getLastMainOpen() {
        return Prefs.getLong("pref_today_main_open", 0L);
    }


    public static boolean wasOpenedToday() {
        long timeMillis = getLastMainOpen();
        // 0 is the default for a missing preference, so it means no open was ever recorded.
        if (timeMillis == 0) {
            return false;
        }
        return TimeUtils.isToday(timeMillis);
    }
}
