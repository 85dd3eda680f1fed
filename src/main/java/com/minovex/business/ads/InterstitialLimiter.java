/*
 * Throttles interstitials through one process-wide instance. Callers report every full-screen ad
 * through markShown and ask isLimited before offering another. isBelowStart separately holds back
 * the first interstitial until enough pictures are completed.
 */
package com.minovex.business.ads;

import android.os.SystemClock;

import com.minovex.abtest.ABTestManager;

/**
 * Keeps interstitials apart: none is offered while a full-screen ad (an interstitial or a rewarded
 * video) was shown less than MIN_INTERVAL_MS ago, and on the first day none before the user has
 * completed the "interStart" number of pictures.
 */
public class InterstitialLimiter {
    /**
     * Thirty seconds in milliseconds, compared against elapsedRealtime, which keeps counting
     * through deep sleep, so the gap holds while the screen is off.
     */
    static final long MIN_INTERVAL_MS = 30 * 1000L;

    static volatile InterstitialLimiter instance;

    /** elapsedRealtime of the last full-screen ad; -1 before the first. */
    private long lastShownAt = -1;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one.
     */
    public static InterstitialLimiter getInstance() {
        if (instance == null) {
            synchronized (InterstitialLimiter.class) {
                if (instance == null) {
                    instance = new InterstitialLimiter();
                }
            }
        }
        return instance;
    }

    /**
     * Records that a full-screen ad has just been on screen, which starts the interval again.
     */
    public synchronized void markShown() {
        lastShownAt = SystemClock.elapsedRealtime();
    }

    /**
     * True while the last full-screen ad is less than MIN_INTERVAL_MS old.
     */
    public synchronized boolean isLimited() {
        // Example: an ad shown at 100000 ms and a query at 125000 gives 25000 < 30000, so it is
        // limited; at 130000 the gap equals the limit and it is not. The -1 start keeps a fresh
        // process unlimited.
        return lastShownAt >= 0 && SystemClock.elapsedRealtime() - lastShownAt < MIN_INTERVAL_MS;
    }

    /**
     * True while completeCount is below the "interStart" A/B value (default 1), the number of
     * completed pictures before the first interstitial.
     */
    public boolean isBelowStart(int completeCount) {
        return completeCount < ABTestManager.getInstance().getInt("interStart", 1);
    }
}
