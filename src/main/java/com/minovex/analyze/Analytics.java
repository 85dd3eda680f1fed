/*
 * Times one main-screen span. start records the elapsed-realtime clock and sends main_start, and
 * stop sends main_stop with the duration and resets the span. A repeated start or stop does
 * nothing. It also passes the A/B test status on to PbnAnalyze.
 */
package com.minovex.analyze;

import android.os.SystemClock;

/**
 * The main screen's analytics span, from the moment analytics may start (after the privacy
 * check) to the screen's end, and the A/B test load status.
 */
public final class Analytics {

    private static long startTime = -1;

    private Analytics() {
    }

    public static void start() {
        synchronized (Analytics.class) {
            // A second start while the span is running is ignored, so the span keeps its first
            // start time.
            if (startTime >= 0) {
                return;
            }
            startTime = SystemClock.elapsedRealtime();
        }
        // Sent outside the lock, so the analytics call never holds up another thread's start or
        // stop.
        PbnAnalyze.event("main_start");
    }

    public static void stop() {
        long duration;
        synchronized (Analytics.class) {
            if (startTime < 0) {
                return;
            }
            // elapsedRealtime ignores wall-clock changes, so a start at 10000 and a stop at 13500
            // give 3500 ms.
            duration = SystemClock.elapsedRealtime() - startTime;
            startTime = -1;
        }
        PbnAnalyze.event("main_stop", "duration_ms", duration);
    }

    public static void logAbTestStatus(String status) {
        PbnAnalyze.AbTestStatus.report(status);
    }
}
