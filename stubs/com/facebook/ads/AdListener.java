// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk), which is
// not served here. It loads no real ad: every load answers onError with AdError.NO_FILL.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
