/*
 * Keeps the hint balance as one int in Prefs, behind static methods. Every read clamps it at zero,
 * and every change runs under the class lock, so adds and spends from different threads do not
 * lose updates. getCoins, addTips and addCoins(int) are aliases that end in the same two methods.
 */
package com.minovex.business.pay;

import com.minovex.cloud.sync.CloudSync;
import com.minovex.cloud.user.CloudUserHelper;
import com.minovex.library.base.Prefs;

/**
 * The hints wallet: one balance of hints ("tips", also called coins), kept in Prefs. Hints come
 * from gifts, hint packs, rewarded videos and the cloud account; the colouring page spends them
 * one at a time. Also keeps whether the daily-hints notice may be shown.
 */
public class CoinManager {

    private static final String KEY_COUNT = "pay_hint_count";
    private static final String KEY_REMIND_DAILY_HINTS = "pay_remind_daily_hints";

    public static synchronized int getTipCount() {
        // A stored negative reads as 0, so callers never see less than zero.
        return Math.max(0, Prefs.getInt(KEY_COUNT, 0));
    }

    public static int getCoins() {
        return getTipCount();
    }

    public static void addTips(int count) {
        addCoins(count, true);
    }

    public static void addCoins(int count) {
        addCoins(count, true);
    }

    /**
     * sync false is for hints that came from the cloud account itself: they are not sent back.
     * A logged-in user's change is otherwise pushed with the next cloud sync.
     */
    public static void addCoins(int count, boolean sync) {
        // Zero or negative amounts are ignored, so this method never lowers the balance.
        if (count <= 0) {
            return;
        }
        // Same lock as the synchronized static methods, which makes the read, add and write one
        // step. For example, 3 stored plus 5 writes 8 even while useTip runs.
        synchronized (CoinManager.class) {
            Prefs.putInt(KEY_COUNT, getTipCount() + count);
        }
        // The sync starts outside the lock and only for a logged-in user.
        if (sync && CloudUserHelper.getUserId() != null) {
            CloudSync.getInstance().sync();
        }
    }

    /**
     * Spends one hint; an empty wallet stays at 0.
     */
    public static synchronized void useTip() {
        int count = getTipCount();
        if (count > 0) {
            Prefs.putInt(KEY_COUNT, count - 1);
        }
    }

    public static void setRemindDailyHints(boolean remind) {
        Prefs.putBoolean(KEY_REMIND_DAILY_HINTS, remind);
    }
}
