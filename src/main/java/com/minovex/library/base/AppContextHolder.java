/*
 * Keeps one process-wide Context in a volatile field. init writes it and getContext reads it,
 * falling back to a reflective lookup while init has not run yet.
 */
package com.minovex.library.base;

import android.content.Context;

/**
 * Holds the application Context for helpers that have no Context of their own (Prefs, ToastUtils,
 * NetworkUtils). BaseInitializer sets it when the Application is created.
 */
public final class AppContextHolder {

    private static volatile Context context;

    private AppContextHolder() {
    }

    /**
     * Keeps the application context of the one given, so an Activity is never held.
     */
    public static void init(Context ctx) {
        if (ctx == null) {
            return;
        }
        Context app = ctx.getApplicationContext();
        // When there is no application context, the given context itself is kept.
        context = app != null ? app : ctx;
    }

    /**
     * The application context. Before init (code that runs ahead of the Application's onCreate,
     * such as a content provider) it is looked up from the process's ActivityThread; null only
     * when that fails too.
     */
    public static Context getContext() {
        // Read once into a local, so the null check and the return see the same value.
        Context ctx = context;
        return ctx != null ? ctx : currentApplication();
    }

    public static Context get() {
        return getContext();
    }

    private static Context currentApplication() {
        try {
            // ActivityThread.currentApplication is a hidden platform method, so it is reached by
            // reflection. Any failure, including the method being absent, yields null.
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
