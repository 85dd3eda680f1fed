/*
 * Holds a process-wide switch and, when it is turned on, starts LocalImageRegistry.load on the io
 * scheduler. setContext has to be called before setEnabled(true); otherwise no load starts, and a
 * later setContext call does not start one either.
 */
package com.minovex.data.strategy;

import android.content.Context;

import com.minovex.data.local.LocalImageRegistry;

import io.reactivex.schedulers.Schedulers;

/**
 * The first launch's data strategy: while it is on, the pictures bundled with the app are what
 * the first screens can show without the server. Switching it on lists the bundled pictures in
 * the background, so they are known before the library asks. It holds the application context,
 * never the screen that switched it on.
 */
public class LocalDataStrategy {

    private static final LocalDataStrategy INSTANCE = new LocalDataStrategy();

    private volatile Context context;
    private volatile boolean enabled;

    public static LocalDataStrategy getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        // Only the application context is kept, so no screen is held alive by this singleton.
        this.context = context == null ? null : context.getApplicationContext();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // The volatile field is read once, so the check and the background load use the same
        // context.
        final Context ctx = context;
        if (enabled && ctx != null) {
            Schedulers.io().scheduleDirect(() -> LocalImageRegistry.getInstance().load(ctx));
        }
    }

    public boolean isEnabled() {
        return enabled;
    }
}
