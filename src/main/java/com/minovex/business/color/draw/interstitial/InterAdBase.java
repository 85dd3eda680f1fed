/*
 * Holds shared rules and Prefs counters that decide whether an interstitial may appear.
 * updateStartCount counts app starts and incrementCompleteCount counts finished pictures.
 * canShowInterAd combines both counts with the firstDay flag and the InterstitialLimiter.
 */
package com.minovex.business.color.draw.interstitial;

import com.minovex.abtest.ABTestManager;
import com.minovex.business.ads.InterstitialLimiter;
import com.minovex.common.analyze.AnalyticsExtras;
import com.minovex.data.userdate.UserDateManager;
import com.minovex.library.base.Prefs;
import com.debug.log.Logger;

public class InterAdBase {

    /**
     * Stays 1 until updateStartCount runs, then holds the count read before the stored value is
     * increased; for example, a stored 3 sets startCount to 3 and stores 4.
     */
    private static int startCount = 1;
    static boolean firstDay;

    /**
     * Only marks the limiter as shown; nothing is loaded here.
     */
    public static void preloadInterAd() {
        InterstitialLimiter.getInstance().markShown();
    }

    public static void updateStartCount() {
        startCount = Prefs.getInt("extra_inter_logic_start_count", 1);
        Prefs.setInt("extra_inter_logic_start_count", startCount + 1);
    }

    public static void incrementCompleteCount() {
        int completeCount = Prefs.getInt("complete_count_pic", 0);
        Prefs.setInt("complete_count_pic", ++completeCount);
        Logger.i("InterAd", "completeColor:" + completeCount);
    }

    public static void setFirstDay(boolean firstDay) {
        Logger.i("InterAd", "setIsFirstDay:" + firstDay);
        InterAdBase.firstDay = firstDay;
    }

    public static boolean canShowInterAd() {
        int completeCount = Prefs.getInt("complete_count_pic", 0);

        // Organic users on their first day must reach the start and completion thresholds first
        if ("gp".equals("gp")
                && AnalyticsExtras.enabled
                && UserDateManager.daysSinceFirstCreate() == 0
                && Prefs.getString("pref_media_source", "").equalsIgnoreCase("Organic")) {
            // Both thresholds come from the AB test with a default of 1, so with default values a
            // first start and one finished picture pass these checks.
            if (startCount < ABTestManager.getInstance().getInt("splash", 1)) {
                return false;
            }
            if (completeCount < ABTestManager.getInstance().getInt("interStart", 1)) {
                return false;
            }
        }

        Logger.i("InterAd", "inter ads:" + firstDay);
        // Returns true whenever firstDay is false; on the first day it returns true only if the
        // limiter says the completed count is not below its start.
        return !firstDay || !InterstitialLimiter.getInstance().isBelowStart(completeCount);
    }
}
