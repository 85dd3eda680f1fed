// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk), which is
// not served here. It loads no real ad: every load answers onError with AdError.NO_FILL.
package com.facebook.ads;

public interface RewardedVideoAdExtendedListener extends RewardedVideoAdListener {
    void onRewardedVideoActivityDestroyed();
}
