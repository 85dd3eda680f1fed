/*
 * Stores ints in a preferences file of the ad SDK's own. A null context makes reads return the
 * default and drops writes.
 */
package com.minovex.adsdk.adsdk_lib.impl.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad SDK's own SharedPreferences ("adsdk_prefs"). Without a context reads give the default
 * and writes are dropped.
 */
public class PrefsHelper {
    private static final String PREFS_NAME = "adsdk_prefs";

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file to this app, and the separate file name keeps these keys
        // apart from the app's other preferences.
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences sp = prefs(context);
        if (sp != null) {
            // apply writes to disk in the background. A getInt right after it already sees the new
            // value from memory.
            sp.edit().putInt(key, value).apply();
        }
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences sp = prefs(context);
        return sp == null ? defValue : sp.getInt(key, defValue);
    }
}
