/*
 * Extends the Vungle ad to add a reward signal when a played ad ends.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.vungle;

import com.minovex.adsdk.adsdk_lib.impl.adapter.RewardAdListener;
import com.minovex.adsdk.adsdk_lib.impl.util.AsyncRunner;

/*
* Vungle 激励广告展示类
* */
public class VungleRewardedAd extends VungleAd {
    public VungleRewardedAd(String placementId) {
        super(placementId);
    }

    @Override
    protected void notifyAdEnd(final boolean rewarded) {
        AsyncRunner.post(new AsyncRunner.HandlerCallback() {
            @Override
            public void onHandler() {
                if (listener != null) {
                    // onRewarded fires only when Vungle reports the ad completed and the listener
                    // is a RewardAdListener. onAdClosed follows in every case, so a completed play
                    // yields onRewarded and then onAdClosed.
                    if (rewarded && listener instanceof RewardAdListener) {
                        ((RewardAdListener) listener).onRewarded();
                    }
                    listener.onAdClosed();
                }
            }
        });
    }
}
