/*
 * Wraps a private SharedPreferences file that holds a single string, the last version name.
 * getVersion reads it, and setVersion writes it with commit, which finishes writing before it
 * returns.
 */
package com.ober.updater;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app version seen at the last start, kept in the updater's own preferences.
 */
public class UpdaterVersionStore {

    private static final String PREFS = "ober_updater";
    private static final String KEY_VERSION = "version";

    private final SharedPreferences prefs;

    public UpdaterVersionStore(Context context) {
        // Uses the application context when there is one, and falls back to the given context only
        // when getApplicationContext returns null.
        prefs = context.getApplicationContext() != null
                ? context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * null until a version has been stored.
     */
    public String getVersion() {
        return prefs.getString(KEY_VERSION, null);
    }

    public void setVersion(String version) {
        prefs.edit().putString(KEY_VERSION, version).commit();
    }
}
