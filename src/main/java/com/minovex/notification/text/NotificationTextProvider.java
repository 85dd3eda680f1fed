/*
 * Four static lookups share pick, which loads one string array from the given Resources and maps
 * the weekday index onto it. The order of the Resources and languageFlag parameters differs
 * between the opened and not-opened getters.
 */
package com.minovex.notification.text;

import android.content.res.Resources;

import com.paintitfunny.colorbynumber.R;

/**
 * Texts of the 17:00 notification, one per weekday (dayIndex 0 = Monday ... 6 = Sunday): one set
 * for users who opened the app today, one for those who did not. The texts come from the string
 * arrays of the app's language (languageFlag names it); a translation with fewer lines repeats
 * them.
 */
public class NotificationTextProvider {

    public static String getOpenedTodayTitle(String languageFlag, Resources resources, int dayIndex) {
        return pick(resources, R.array.pbn_notify_opened_titles, dayIndex);
    }

    public static String getOpenedTodayContent(String languageFlag, Resources resources, int dayIndex) {
        return pick(resources, R.array.pbn_notify_opened_contents, dayIndex);
    }

    public static String getNotOpenedTitle(Resources resources, String languageFlag, int dayIndex) {
        return pick(resources, R.array.pbn_notify_not_opened_titles, dayIndex);
    }

    public static String getNotOpenedContent(Resources resources, String languageFlag, int dayIndex) {
        return pick(resources, R.array.pbn_notify_not_opened_contents, dayIndex);
    }

    private static String pick(Resources resources, int arrayRes, int dayIndex) {
        String[] texts = resources.getStringArray(arrayRes);
        // An empty array returns an empty string, which avoids a division by zero in the modulo
        // below.
        if (texts.length == 0) {
            return "";
        }
        // Wrap-around with a sign fix: with 5 lines, dayIndex 6 gives 1, and dayIndex -1 gives -1
        // % 5 = -1, which then becomes 4.
        int index = dayIndex % texts.length;
        return texts[index < 0 ? index + texts.length : index];
    }
}
