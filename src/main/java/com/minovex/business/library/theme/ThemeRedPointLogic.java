/*
 * Keeps static red-point state for themes and stores the theme update time in Prefs, but only when
 * isCnChannel is true; otherwise saving does nothing and loading returns 0. Observers register
 * themselves in one shared static list.
 */
package com.minovex.business.library.theme;

import com.minovex.library.base.Prefs;
import com.debug.log.Logger;

import java.util.LinkedList;
import java.util.List;

public class ThemeRedPointLogic {

    /**
     * Compares two constant strings, so this is always false and the Prefs reads and writes below
     * are skipped.
     */
    public static final boolean isCnChannel = "gp".equals("cn");
    public static abstract class RedPointObserver {
        public void register() {
            observers.add(this);
        }
        public void unregister() {
            if (ThemeRedPointLogic.observers.contains(this)) {
                ThemeRedPointLogic.observers.remove(this);
            }
        }
    }
    private static long currentUpdateTime = 0L;
    public static boolean redPointVisible = false;

    /**
     * register does not check for duplicates and unregister removes one occurrence, so an observer
     * registered twice stays listed after one unregister.
     */
    private static final List<RedPointObserver> observers = new LinkedList<>();

    private static boolean redPointEnabled = true;

    public static void saveLastUpdate() {
        if (!isCnChannel) return;
        Logger.info("ThemeRedPointLogic", "mark CurrentUpdate Time " + currentUpdateTime);
        Prefs.putLong("thm_redp_last_update", currentUpdateTime);
    }

    public static long getCurrentUpdateTime() {
        return currentUpdateTime;
    }

    public static long loadLastUpdate() {
        if (!isCnChannel) return 0;
        return Prefs.getLong("thm_redp_last_update", 0L);
    }

}
