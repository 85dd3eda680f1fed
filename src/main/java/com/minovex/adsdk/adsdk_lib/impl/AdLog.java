/*
 * Sends ad SDK messages to Logger's DEBUG level under TAG, optionally prefixed with the caller
 * context's simple class name.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import android.content.Context;

import com.debug.log.Logger;

/**
 * Log of the ad SDK, written through the app's Logger under the tag "AdSdk".
 */
public class AdLog {
    public static final String TAG = "AdSdk";

    public static void log(String msg) {
        Logger.log(TAG, msg);
    }

    /**
     * The context only names the caller in the line.
     */
    public static void log(Context context, String msg) {
        // Example: an activity class named MainActivity gives "MainActivity: msg"; a null context
        // adds no prefix.
        Logger.log(TAG, (context == null ? "" : context.getClass().getSimpleName() + ": ") + msg);
    }
}
