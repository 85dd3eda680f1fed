// Stand-in for the ironSource SDK (com.ironsource.sdk:mediationsdk), which is not served here. It loads no real ad: every load reports no fill
// (or not ready) through the callback the caller gave, so the app's failure path runs.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

public class IronSource {
    public enum AD_UNIT {REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER}

    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedVideoListener;

    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    public static void setConsent(boolean consent) {
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    /** Answers onInterstitialAdLoadFailed (no fill, 509). */
    public static void loadISDemandOnlyInterstitial(String instanceId) {
        if (interstitialListener != null) {
            interstitialListener.onInterstitialAdLoadFailed(instanceId, new IronSourceError(509, "No ads to show"));
        }
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return false;
    }

    /**
     * Does nothing; the real call reports onInterstitialAdShowFailed when no ad is ready, so
     * callers waiting on a show callback hear nothing here.
     */
    public static void showISDemandOnlyInterstitial(String instanceId) {
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return false;
    }

    /**
     * Same for rewarded video: no onRewardedVideoAdShowFailed arrives here.
     */
    public static void showISDemandOnlyRewardedVideo(String instanceId) {
    }
}
