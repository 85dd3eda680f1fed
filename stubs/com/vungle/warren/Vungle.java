// Stand-in for the Vungle SDK (com.vungle:publisher-sdk-android), which is not served here. It loads no real ad: every load reports no fill
// (or not ready) through the callback the caller gave, so the app's failure path runs.
package com.vungle.warren;

import android.content.Context;

public class Vungle {
    /** Answers onError: the SDK cannot start here. */
    public static void init(String appId, Context context, InitCallback callback) {
        if (callback != null) callback.onError(new RuntimeException("Vungle SDK not available"));
    }

    /** Answers onError (no fill). */
    public static void loadAd(String placementId, LoadAdCallback callback) {
        if (callback != null) callback.onError(placementId, new RuntimeException("No fill"));
    }

    /**
     * Always false here, unlike Vungle, which answers true once the placement's ad is loaded.
     */
    public static boolean canPlayAd(String placementId) {
        return false;
    }

    public static void playAd(String placementId, Object adConfig, PlayAdCallback callback) {
        if (callback != null) callback.onError(placementId, new RuntimeException("No ad to play"));
    }
}
