/*
 * Creates Facebook rewarded instances and makes the preload check fail when the latest instance
 * reports itself expired.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import com.minovex.adsdk.adsdk_lib.impl.AdContext;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdInstance;
import com.minovex.adsdk.adsdk_lib.impl.adtask.MultiInstanceAdTask;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class FacebookRewardTask extends MultiInstanceAdTask{
    private FacebookRewardAd rewardAd;

    public FacebookRewardTask(AdContext adContext, ADPlatform platform, String id) {
        super(adContext, platform, id);
    }

    @Override
    protected boolean isPreloaded() {
        if(rewardAd != null) {
            // Only an expired latest instance forces false; a valid one, or none yet, defers to
            // the inherited check.
            if (rewardAd.isExpired()) {
                return false;
            }
        }

        return super.isPreloaded();
    }

    @Override
    protected AdInstance newInstance() {
        rewardAd =  new FacebookRewardAd(placementId);
        return rewardAd;
    }


}
