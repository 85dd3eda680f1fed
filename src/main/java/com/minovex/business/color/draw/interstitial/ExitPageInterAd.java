/*
 * Gates the interstitial for leaving the coloring page for one activity: the instance's switch and
 * the shared InterAdBase checks run before InterstitialAd2 is called, and the recording variant
 * keeps the outcome for later reads.
 */
package com.minovex.business.color.draw.interstitial;

import android.app.Activity;

import com.minovex.business.ads.InterstitialAd2;

public class ExitPageInterAd extends InterAdBase {

    private Activity activity;
    private boolean enabled = true;
    private boolean lastResult = false;

    public ExitPageInterAd(Activity activity) {
        this.activity = activity;
    }

    /**
     * One-way: no method sets enabled back to true on this instance.
     */
    public void disable() {
        enabled = false;
    }

    public boolean showExitPageAd(InterstitialAd2.InterstitialListener listener) {
        if (!enabled) {
            return false;
        }

        if (!canShowInterAd()) {
            return false;
        }

        return InterstitialAd2.showInterstitial(activity,
                "inter01", "exit_coloring_page",
                listener);
    }

    public boolean showExitPageAdAndRecord(InterstitialAd2.InterstitialListener listener) {
        lastResult = showExitPageAd(listener);
        return lastResult;
    }

    /**
     * Stays false until showExitPageAdAndRecord runs; calling showExitPageAd directly does not
     * update it.
     */
    public boolean getLastResult() {
        return lastResult;
    }
}
