/*
 * The claim is stored in Prefs as a yyyyMMdd string and compared with today's local date, which
 * allows one collect per calendar day. start publishes the current state. collect stores the day,
 * adds coins, publishes the consumption and COLLECTED, then posts DONE after DONE_DELAY on the
 * main looper. stop removes that post and clears running, so DONE is only published between start
 * and stop.
 */
package com.minovex.business.freeHint.plan_a;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.minovex.business.freeHint.FreeHintDispatcher;
import com.minovex.business.pay.CoinManager;
import com.minovex.library.base.Prefs;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Plan A of the free daily hints: once a calendar day the user may collect FREE_HINTS hints from
 * PlanAActivity. The state of the offer goes out through FreeHintDispatcher: STATE_AVAILABLE
 * (the button invites to collect), STATE_COLLECTED (just collected: congratulations), and
 * STATE_DONE (nothing to collect until tomorrow: the button slides back).
 */
public class PlanAManager {
    public static final int FREE_HINTS = 3;
    public static final int STATE_AVAILABLE = 2;
    public static final int STATE_COLLECTED = 4;
    public static final int STATE_DONE = 8;

    private static final String KEY_CLAIM_DAY = "plan_a_claim_day";
    /** After the congratulations the button slides back this much later. */
    private static final long DONE_DELAY = 3000;

    private static final PlanAManager INSTANCE = new PlanAManager();

    /**
     * Bound to the main looper, so the delayed DONE is delivered on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Held weakly so the singleton does not keep a finished activity alive.
     */
    private WeakReference<FragmentActivity> activityRef;
    /**
     * Set by start and cleared by stop; the delayed DONE checks it when it fires.
     */
    private boolean running;

    public static PlanAManager getInstance() {
        return INSTANCE;
    }

    public void attach(FragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Publishes the offer's state for today.
     */
    public void start() {
        running = true;
        // Publishes DONE when the stored day equals today's string. Otherwise, including when
        // nothing was ever stored, it publishes AVAILABLE.
        FreeHintDispatcher.getInstance().notifyHintsChanged(isCollectedToday() ? STATE_DONE : STATE_AVAILABLE);
    }

    public void stop() {
        running = false;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isCollectedToday() {
        // today() is on the left, so a stored value of null just compares false.
        return today().equals(Prefs.getString(KEY_CLAIM_DAY));
    }

    /**
     * Gives today's free hints. False when they were already collected today.
     */
    public boolean collect() {
        // A second call on the same day returns false and gives no coins and sends no notices.
        if (isCollectedToday()) {
            return false;
        }
        // The day is written before the coins and the notices, so a call made from inside a
        // notification already sees the hints as collected.
        Prefs.putString(KEY_CLAIM_DAY, today());
        CoinManager.addCoins(FREE_HINTS);
        FreeHintDispatcher.getInstance().notifyHintsConsumed(FREE_HINTS);
        FreeHintDispatcher.getInstance().notifyHintsChanged(STATE_COLLECTED);
        // running is checked when the post fires, and stop also removes the post, so no DONE goes
        // out after stop.
        handler.postDelayed(() -> {
            if (running) {
                FreeHintDispatcher.getInstance().notifyHintsChanged(STATE_DONE);
            }
        }, DONE_DELAY);
        return true;
    }

    private static String today() {
        // The pattern with Locale.US gives eight ASCII digits. The date uses the device's default
        // time zone, so the day turns over at local midnight.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
