/*
 * Keeps the session in a static field backed by Prefs. get reads Prefs only on first use; set and
 * clear update memory and Prefs together. All methods lock the class, so threads see one value.
 */
package com.minovex.restful.net;

import com.minovex.library.base.Prefs;

/**
 * The server session of the logged-in cloud user. The server hands it out in the "X-Session"
 * header of the login answer; every restful request sends it back. Kept in Prefs so a restart
 * stays logged in.
 */
public class SessionCache {
    public static final String HEADER = "X-Session";
    private static final String KEY = "restful_session";

    private static String session;
    /**
     * Kept apart from session so a stored null is not read from Prefs again on every get.
     */
    private static boolean loaded;

    public static synchronized String get() {
        if (!loaded) {
            session = Prefs.getString(KEY, null);
            loaded = true;
        }
        return session;
    }

    /**
     * Marks it loaded so a later get does not reload an older value from Prefs.
     */
    public static synchronized void set(String value) {
        session = value;
        loaded = true;
        Prefs.putString(KEY, value);
    }

    /**
     * Also marks it loaded, so get keeps returning null without reading Prefs again.
     */
    public static synchronized void clear() {
        session = null;
        loaded = true;
        Prefs.remove(KEY);
    }
}
