// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk), which is
// not served here. It loads no real ad: every load answers onError with AdError.NO_FILL.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd implements Ad {
    private RewardedVideoAdListener adListener;

    public RewardedVideoAd(Context context, String placementId) {
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.adListener = listener;
    }

    @Override
    public void loadAd() {
        if (adListener != null) adListener.onError(this, AdError.NO_FILL);
    }

    public boolean isAdInvalidated() {
        // Fixed true here; the real check is false while a loaded ad is still valid.
        return true;
    }

    public boolean show() {
        return false;
    }

    @Override
    public void destroy() {
        adListener = null;
    }
}
