/*
 * Hands out one timer set per ad manager and runs named delayed callbacks on the main thread. Each
 * set holds at most one pending runnable per key, tracked in a map so that cancel, isScheduled and
 * cancelAll see what is still waiting.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Named one-shot timers on the main thread, one set per ad manager. Scheduling a key again
 * replaces its pending timer.
 */
public class TimerManager {
    public interface TimerCallback {
        void onTimerFired(String timerKey);
    }

    /**
     * Weak keys let a manager's entry go once nothing else holds the manager; every null manager
     * shares the single NO_MANAGER entry.
     */
    private static final Map<Object, TimerManager> managers = new WeakHashMap<>();
    private static final Object NO_MANAGER = new Object();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> timers = new HashMap<>();

    public static synchronized TimerManager getInstance(AdManagerImpl manager) {
        Object key = manager == null ? NO_MANAGER : manager;
        TimerManager timerManager = managers.get(key);
        if (timerManager == null) {
            timerManager = new TimerManager();
            managers.put(key, timerManager);
        }
        return timerManager;
    }

    public void schedule(int seconds, final String key, final TimerCallback callback) {
        // Cancelling first keeps at most one pending runnable per key, so scheduling a key again
        // restarts its delay.
        cancel(key);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Removed before the callback runs, so isScheduled reads false inside it and the
                // callback may schedule the same key again.
                timers.remove(key);
                callback.onTimerFired(key);
            }
        };
        timers.put(key, runnable);
        // The long multiplier keeps large second counts from overflowing int milliseconds.
        handler.postDelayed(runnable, seconds * 1000L);
    }

    public void cancel(String key) {
        Runnable runnable = timers.remove(key);
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    public boolean isScheduled(String key) {
        return timers.containsKey(key);
    }

    public void cancelAll() {
        for (Runnable runnable : timers.values()) {
            handler.removeCallbacks(runnable);
        }
        timers.clear();
    }
}
