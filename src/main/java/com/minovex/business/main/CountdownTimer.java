/*
 * Each start call posts one delayed fire on the main looper, gated by a flag saved in Prefs so the
 * limit holds across launches. start skips posting once the flag is set, and fire returns if an
 * earlier post already fired, so two start calls still run the action once.
 */
package com.minovex.business.main;

import android.os.Handler;
import android.os.Looper;

import com.minovex.library.base.Prefs;

/**
 * The promotion of the news tab: the first time the main screen stays open for PROMO_DELAY, it
 * runs its action (which opens that tab). Once it has fired it never fires again.
 */
class CountdownTimer {
    static final long PROMO_DELAY = 30_000L;
    private static final String KEY_DONE = "main_promo_timer_done";

    private final Runnable action;
    private final Handler handler = new Handler(Looper.getMainLooper());

    CountdownTimer(Runnable action) {
        this.action = action;
    }

    void start() {
        if (Prefs.getBoolean(KEY_DONE, false)) {
            return;
        }
        handler.postDelayed(this::fire, PROMO_DELAY);
    }

    private void fire() {
        if (Prefs.getBoolean(KEY_DONE, false)) {
            return;
        }
        // The flag is saved before the action runs, so a start call made during or after the
        // action finds it already done.
        Prefs.putBoolean(KEY_DONE, true);
        action.run();
    }
}
