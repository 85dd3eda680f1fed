// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served
// here. It loads no real ad: every load answers the load-failed callback with code 3 (no fill).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        // Fails inside loadAd before it returns; the real ad answers later, after a request.
        if (callback != null) callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
    }

    public boolean isLoaded() {
        return false;
    }

    /** Nothing was loaded: answers onRewardedAdFailedToShow (internal error 0). */
    public void show(Activity activity, RewardedAdCallback callback) {
        if (callback != null) callback.onRewardedAdFailedToShow(0);
    }
}
