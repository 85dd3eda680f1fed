// Stand-in for the Chartboost SDK (com.chartboost:chartboost-sdk), which is not served here. It loads no real ad: every load reports no fill
// (or not ready) through the callback the caller gave, so the app's failure path runs.
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;

public class Chartboost {
    public enum CBPIDataUseConsent {UNKNOWN, NO_BEHAVIORAL, YES_BEHAVIORAL}

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
    }

    public static void setPIDataUseConsent(Context context, CBPIDataUseConsent consent) {
    }

    /**
     * Always false, so callers never reach the show methods below, which do nothing.
     */
    public static boolean hasInterstitial(String location) {
        return false;
    }

    public static boolean hasRewardedVideo(String location) {
        return false;
    }

    public static void showInterstitial(String location) {
    }

    public static void showRewardedVideo(String location) {
    }

    public static void onStart(Activity activity) {
    }
}
