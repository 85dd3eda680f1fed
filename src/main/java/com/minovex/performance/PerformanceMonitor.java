/*
 * Measures time from one shared start using SystemClock.elapsedRealtime, which is unaffected by
 * wall-clock changes. Every reader calls init first, so whichever call comes first sets the start;
 * all methods that touch the start take the class lock.
 */
package com.minovex.performance;

import android.content.Context;
import android.os.SystemClock;

import com.debug.log.Logger;

/**
 * Startup timing. init() (run when the Application class loads) sets the start; every mark after
 * that is logged with the milliseconds since the start.
 */
public final class PerformanceMonitor {

    public static final String TAG = "Perf";
    /**
     * -1 means the start is not yet set; any real elapsedRealtime value is zero or more.
     */
    private static long startTime = -1;

    private PerformanceMonitor() {
    }

    /**
     * Sets the start of the launch. Only the first call counts.
     */
    public static synchronized void init() {
        if (startTime < 0) {
            startTime = SystemClock.elapsedRealtime();
        }
    }

    public static void attach(Context base) {
        init();
        record("attachBaseContext");
    }

    public static void mark(String name) {
        record(name);
    }

    public static void markEvent(String name) {
        record(name);
    }

    public static synchronized void record(String name) {
        init();
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        // Lines read as the name followed by the elapsed time, for example "MainActivity first
        // draw +850ms".
        Logger.debug(TAG, name + " +" + elapsed + "ms");
    }

    /**
     * Milliseconds from the start to this call; the splash screen asks when it is created.
     */
    public static synchronized long getLaunchTime() {
        init();
        return SystemClock.elapsedRealtime() - startTime;
    }
}
