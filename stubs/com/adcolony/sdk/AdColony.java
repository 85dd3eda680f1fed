// Stand-in for the AdColony SDK (com.adcolony:sdk), which is not served here. It loads no real ad: every load reports no fill
// (or not ready) through the callback the caller gave, so the app's failure path runs.
package com.adcolony.sdk;

import android.app.Activity;

public class AdColony {
    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        return activity != null;
    }

    public static boolean addCustomMessageListener(AdColonyCustomMessageListener listener, String type) {
        return listener != null;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        return listener != null;
    }

    /** Answers onRequestNotFilled for the zone. */
    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        // Answers at once, on the calling thread, and never with a fill, while the SDK answers
        // later and may fill.
        if (listener != null) listener.onRequestNotFilled(new AdColonyZone(zoneId));
        return true;
    }
}
