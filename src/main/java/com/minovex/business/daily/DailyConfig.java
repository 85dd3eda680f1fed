/*
 * Each flag is stored in Prefs as the number of the user day it was set on. It reads true only
 * while today() still returns that day, so it lapses without any reset code. The tab-shown and
 * preload flags are plain booleans and do not lapse. Changes to the claim go through setClaimed,
 * which notifies the registered listeners synchronously on the caller's thread. The first-launch
 * flag lives only in memory, so init must run before shouldSkipDailyTab is read.
 */
package com.minovex.business.daily;

import com.minovex.data.userdate.UserDateManager;
import com.minovex.library.base.Prefs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * State of the daily gift and the daily tab, kept in Prefs. The gift claim and the pending flag
 * belong to one user day (UserDateManager.daysSinceFirstCreate), so both clear on the next day
 * and when the first-create time changes. Listeners hear about every change of the claim.
 */
public class DailyConfig {
    private static final String KEY_CLAIMED_DAY = "daily_claimed_day";
    private static final String KEY_PENDING_DAY = "daily_pending_day";
    private static final String KEY_TAB_SHOWN = "daily_tab_shown";
    private static final String KEY_PRELOAD = "daily_preload";

    /**
     * Static, so every DailyConfig instance shares one list. Copy-on-write means a listener that
     * removes itself during a notification does not disturb the loop that is running.
     */
    private static final List<DailyListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * True only in the process of the app's real first launch: that launch opens the daily tab.
     */
    private static boolean firstLaunch;

    public interface DailyListener {
        void onDailyChanged(boolean claimed);
    }

    public static void init(boolean isFirstLaunch) {
        firstLaunch = isFirstLaunch;
    }

    /**
     * An instance method that writes to the static list. Null and duplicates are ignored, so each
     * listener is told once per change.
     */
    public void addListener(DailyListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DailyListener listener) {
        listeners.remove(listener);
    }

    private static int today() {
        return UserDateManager.daysSinceFirstCreate();
    }

    /**
     * Whether today's daily gift has been opened.
     */
    public static boolean isClaimed() {
        // -1 marks "not claimed". A stored 5 matches only while today() returns 5; on day 6 this
        // returns false with no write.
        return Prefs.getInt(KEY_CLAIMED_DAY, -1) == today();
    }

    public static void setClaimed(boolean claimed) {
        // The old state is read before the write so that listeners fire only on a real flip.
        // Calling setClaimed(true) twice on day 5 notifies once, and setClaimed(false) writes -1.
        boolean old = isClaimed();
        Prefs.putInt(KEY_CLAIMED_DAY, claimed ? today() : -1);
        if (old != claimed) {
            for (DailyListener listener : listeners) {
                listener.onDailyChanged(claimed);
            }
        }
    }

    public static boolean isDailyClaimed() {
        return isClaimed();
    }

    public static void setDailyClaimed(boolean claimed) {
        setClaimed(claimed);
    }

    /**
     * The first picture of the daily list is already unlocked (its gift opened) today.
     */
    public static boolean isFirstUnlocked() {
        return isClaimed();
    }

    /**
     * The fly-in of the daily gift plays only while the gift is still closed.
     */
    public static boolean shouldSkipFlyAnimation() {
        return isClaimed();
    }

    public static void setDailyPending(boolean pending) {
        // Uses the same day stamp as the claim, but no listener is told about it.
        Prefs.putInt(KEY_PENDING_DAY, pending ? today() : -1);
    }

    public static boolean hasPendingDaily() {
        return Prefs.getInt(KEY_PENDING_DAY, -1) == today();
    }

    public static void setTabShown(boolean shown) {
        // A plain boolean, not stamped with a day, so once it is true it stays true across days.
        Prefs.putBoolean(KEY_TAB_SHOWN, shown);
    }

    public static void setTabVisited(boolean visited) {
        setTabShown(visited);
    }

    /**
     * Marks that the daily tab was opened from the main tabs (so it counts as shown).
     */
    public static void setFromMainTab(boolean fromMain) {
        // False leaves the stored flag unchanged; only true writes it.
        if (fromMain) {
            setTabShown(true);
        }
    }

    public static boolean wasDailyTabShown() {
        return Prefs.getBoolean(KEY_TAB_SHOWN, false);
    }

    /**
     * Only the real first launch opens the daily tab by itself.
     */
    public static boolean shouldSkipDailyTab() {
        // firstLaunch stays false until init sets it, so this returns true when init was never
        // called.
        return !firstLaunch;
    }

    public static void setDailyPreload(boolean preload) {
        // A plain boolean kept across days, like the tab flag.
        Prefs.putBoolean(KEY_PRELOAD, preload);
    }
}
