// Stand-in for the AppLovin SDK (com.applovin:applovin-sdk), which is not served here. It loads no
// real ad: by default every load answers failedToReceiveAd(204, no fill) through the listener the
// caller gave. Tests may set AppLovinSdk.fillAds to get an ad delivered and shown.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class AppLovinIncentivizedInterstitial {
    private boolean loaded;

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(final AppLovinAdLoadListener listener) {
        // The zone id given to create is dropped, and the answer comes at once from
        // AppLovinSdk.fillAds rather than from the network.
        new com.applovin.sdk.AppLovinAdService().loadNextAdForZoneId("", new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                loaded = true;
                if (listener != null) listener.adReceived(ad);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                loaded = false;
                if (listener != null) listener.failedToReceiveAd(errorCode);
            }
        });
    }

    /**
     * Plays the preloaded ad to its end: displayed, playback, reward verified, hidden.
     */
    public void show(Context context, AppLovinAdRewardListener rewardListener,
                     AppLovinAdVideoPlaybackListener playbackListener,
                     AppLovinAdDisplayListener displayListener,
                     AppLovinAdClickListener clickListener) {
        // Nothing is put on screen: every callback runs at once in this order, the reward map is
        // always coins and 1, and the click listener is ignored.
        if (!loaded) return;
        loaded = false;
        AppLovinAd ad = new AppLovinAd() {
        };
        if (displayListener != null) displayListener.adDisplayed(ad);
        if (playbackListener != null) playbackListener.videoPlaybackBegan(ad);
        if (playbackListener != null) playbackListener.videoPlaybackEnded(ad, 100, true);
        if (rewardListener != null) {
            Map<String, String> reward = new HashMap<>();
            reward.put("currency", "coins");
            reward.put("amount", "1");
            rewardListener.userRewardVerified(ad, reward);
        }
        if (displayListener != null) displayListener.adHidden(ad);
    }
}
