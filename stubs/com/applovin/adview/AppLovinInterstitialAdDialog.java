// Stand-in for the AppLovin SDK (com.applovin:applovin-sdk), which is not served here. It loads no
// real ad: by default every load answers failedToReceiveAd(204, no fill) through the listener the
// caller gave. Tests may set AppLovinSdk.fillAds to get an ad delivered and shown.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public class AppLovinInterstitialAdDialog {
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdVideoPlaybackListener playbackListener;

    public void setAdClickListener(AppLovinAdClickListener listener) {
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
        playbackListener = listener;
    }

    /** Shows the ad to its end: displayed, playback, hidden. */
    public void showAndRender(AppLovinAd ad) {
        // No ad is put on screen: the callbacks run at once on the caller's thread, and the click
        // and load listeners passed above are dropped.
        if (displayListener != null) displayListener.adDisplayed(ad);
        if (playbackListener != null) {
            playbackListener.videoPlaybackBegan(ad);
            playbackListener.videoPlaybackEnded(ad, 100, true);
        }
        if (displayListener != null) displayListener.adHidden(ad);
    }
}
