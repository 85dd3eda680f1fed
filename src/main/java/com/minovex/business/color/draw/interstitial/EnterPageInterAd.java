/*
 * Gates the interstitial for entering the coloring page: a static switch and the shared
 * InterAdBase rules must both pass before InterstitialAd2 is asked.
 */
package com.minovex.business.color.draw.interstitial;

import android.app.Activity;

import com.minovex.business.ads.InterstitialAd2;

public class EnterPageInterAd extends InterAdBase {

    /**
     * Static, so one call to setEnabled affects every caller until it is changed again.
     */
    private static boolean enabled = true;

    public static void setEnabled(boolean canShow) {
        enabled = canShow;
    }

    /**
     * Returns false without contacting InterstitialAd2 when either gate fails; otherwise it
     * returns the show result.
     */
    public static boolean showEnterPageAd(Activity activity, InterstitialAd2.InterstitialListener listener) {
        if (!enabled) {
            return false;
        }

        if (!canShowInterAd()) {
            return false;
        }

        return InterstitialAd2.showInterstitial(activity, "inter01", "enter_coloring_page", listener);
    }
}
