/*
 * Keeps a running count of opened pictures in Prefs, adding one per record call, reporting each
 * new total to PbnAnalyze and reading it back through getCount.
 */
package com.minovex.analyze;

import android.content.Context;

import com.minovex.library.base.Prefs;

/**
 * Counts the pictures the user has opened since install and keeps the count as the user
 * property "pics_opened".
 */
public final class PictureAnalytics {

    private static final String KEY_COUNT = "analyze_pics_opened";

    private PictureAnalytics() {
    }

    /** The context is the application's (App); the count lives in Prefs. */
    public static void record(Context context, String picId) {
        // A null id records nothing and leaves the count unchanged.
        if (picId == null) {
            return;
        }
        int count;
        // The class lock makes read and write one step, so two concurrent calls cannot both read 4
        // and store 5.
        synchronized (PictureAnalytics.class) {
            count = Prefs.getInt(KEY_COUNT, 0) + 1;
            Prefs.putInt(KEY_COUNT, count);
        }
        // The total is sent as text, such as "5".
        PbnAnalyze.logEvent("pics_opened", String.valueOf(count));
    }

    public static int getCount() {
        // Returns 0 before the first record.
        return Prefs.getInt(KEY_COUNT, 0);
    }
}
