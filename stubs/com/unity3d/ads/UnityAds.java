// Stand-in for Unity Ads (com.unity3d.ads:unity-ads), which is not served here. It loads no real ad: every load reports no fill
// (or not ready) through the callback the caller gave, so the app's failure path runs.
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {
    public enum FinishState {ERROR, SKIPPED, COMPLETED}

    public enum UnityAdsError {NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, VIDEO_PLAYER_ERROR, INIT_SANITY_CHECK_FAIL, AD_BLOCKER_DETECTED, FILE_IO_ERROR, DEVICE_ID_ERROR, SHOW_ERROR, INTERNAL_ERROR}

    /** Answers onUnityAdsError(INITIALIZE_FAILED). */
    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
        // Fails at once here, unlike Unity Ads, which initializes and later calls onUnityAdsReady.
        if (listener != null) listener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "Unity Ads not available");
    }
}
