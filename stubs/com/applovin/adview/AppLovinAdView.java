// Stand-in for the AppLovin SDK (com.applovin:applovin-sdk), which is not served here. It loads no
// real ad: by default every load answers failedToReceiveAd(204, no fill) through the listener the
// caller gave. Tests may set AppLovinSdk.fillAds to get an ad delivered and shown.
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends FrameLayout {
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAdViewEventListener eventListener;

    /**
     * The sdk, size and zone are ignored; loadNextAd answers at once on the caller's thread, and
     * only when a load listener is set, where the SDK loads over the network.
     */
    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, String zoneId, Context context) {
        super(context);
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void setAdViewEventListener(AppLovinAdViewEventListener listener) {
        eventListener = listener;
    }

    /** Loads and, when filled, displays the banner. */
    public void loadNextAd() {
        if (loadListener == null) return;
        if (AppLovinSdk.fillAds) {
            AppLovinAd ad = new AppLovinAd() {
            };
            loadListener.adReceived(ad);
            if (displayListener != null) displayListener.adDisplayed(ad);
        } else {
            loadListener.failedToReceiveAd(204);
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        loadListener = null;
        displayListener = null;
        clickListener = null;
        eventListener = null;
    }
}
