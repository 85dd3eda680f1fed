/*
 * Ties one Activity to a bind timestamp and reports once, from start, the time since binding. It
 * reports only if that very Activity is still bound and not finishing; release cancels a pending
 * report.
 */
package com.minovex.analyze;

import android.app.Activity;
import android.os.SystemClock;

import java.lang.ref.WeakReference;

/**
 * Reports that the main screen really stayed on: MainActivity binds a tracker when analytics
 * starts and starts it a moment later; if by then the same screen is still there and the tracker
 * was not released, "home_stay" goes out once with the time since binding.
 */
public class MainTracker {

    /**
     * Weak, so the tracker does not keep a closed screen in memory; a collected activity reads as
     * null and blocks the report.
     */
    private WeakReference<Activity> bound;
    private long bindTime = -1;
    private boolean reported;

    public synchronized void bind(Activity activity) {
        bound = new WeakReference<>(activity);
        bindTime = SystemClock.elapsedRealtime();
        reported = false;
    }

    public void start(Activity activity) {
        long elapsed;
        synchronized (this) {
            Activity current = bound == null ? null : bound.get();
            // Identity comparison: a recreated screen is a different object, so it cannot report
            // for a binding made by its predecessor.
            if (current == null || current != activity || reported || activity.isFinishing()) {
                return;
            }
            reported = true;
            // Example: bound at 10000 and started at 10750 gives elapsed_ms 750.
            elapsed = SystemClock.elapsedRealtime() - bindTime;
        }
        PbnAnalyze.event("home_stay", "elapsed_ms", elapsed);
    }

    /**
     * reported is left unchanged; only bind re-arms the tracker for another report.
     */
    public synchronized void release() {
        bound = null;
        bindTime = -1;
    }
}
