/*
 * Moves callbacks onto the main thread through one Handler on the main looper, created on first
 * use. post and postDelayed always queue. run executes at once when the caller is already on the
 * main thread.
 */
package com.minovex.adsdk.adsdk_lib.impl.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs ad SDK work on the main thread, where the networks' SDKs must be called.
 */
public class AsyncRunner {
    public interface HandlerCallback {
        void onHandler();
    }

    private static Handler handler;

    /**
     * Synchronized so that threads racing on the first call share one Handler.
     */
    private static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * Always queued, even when called on the main thread.
     */
    public static void post(final HandlerCallback callback) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onHandler();
            }
        });
    }

    public static void postDelayed(final HandlerCallback callback, long delayMillis) {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onHandler();
            }
        }, delayMillis);
    }

    /**
     * Runs at once on the main thread, otherwise queues it there.
     */
    public static void run(HandlerCallback callback) {
        // Comparing loopers tells whether the caller is on the main thread. Because run executes
        // at once there, it can overtake callbacks posted earlier.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onHandler();
        } else {
            post(callback);
        }
    }
}
