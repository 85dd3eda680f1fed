/*
 * Delegates to AppContextHolder.init. Calling it again replaces the held context with the
 * application context of the new argument.
 */
package com.minovex.library.base;

import android.content.Context;

/**
 * Sets up the base library for the process: the shared application context that Prefs, ToastUtils
 * and NetworkUtils read. Called once from the Application's onCreate.
 */
public final class BaseInitializer {

    private BaseInitializer() {
    }

    public static void init(Context application) {
        AppContextHolder.init(application);
    }
}
