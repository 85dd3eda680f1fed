/*
 * Wraps one SharedPreferences file in static get and put calls, so any code can read or write
 * settings without holding a Context. Every call goes through prefs(), which opens the file on
 * first use from the context AppContextHolder returns and keeps it until that context changes.
 * Each put opens its own editor and ends with apply(), so a read right after a put in the same
 * process already sees the new value.
 */
package com.minovex.library.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's key-value store: static accessors over the default SharedPreferences of the
 * application context (AppContextHolder). Writes are applied asynchronously. A string or string
 * set that was never written reads as null with the one-argument getters.
 */
public final class Prefs {

    /**
     * The cached file and the context it was opened from; both are read and written only inside
     * the synchronized prefs().
     */
    private static SharedPreferences prefs;
    private static Context prefsContext;

    private Prefs() {
    }

    private static synchronized SharedPreferences prefs() {
        Context context = AppContextHolder.getContext();
        // Reopening when AppContextHolder returns a different context keeps the cache tied to the
        // current one; with the same context, the cached instance is reused.
        if (prefs == null || prefsContext != context) {
            prefs = context.getSharedPreferences(context.getPackageName() + "_preferences",
                    Context.MODE_PRIVATE);
            prefsContext = context;
        }
        return prefs;
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void setInt(String key, int value) {
        putInt(key, value);
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    /**
     * A null value removes the key.
     */
    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * Returns a copy the caller may change, or null when nothing is stored.
     */
    public static Set<String> getStringSet(String key) {
        Set<String> set = prefs().getStringSet(key, null);
        return set == null ? null : new HashSet<>(set);
    }

    public static void putStringSet(String key, Set<String> values) {
        // Stored as a copy: SharedPreferences must not keep a set the caller changes later.
        prefs().edit().putStringSet(key, values == null ? null : new HashSet<>(values)).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
