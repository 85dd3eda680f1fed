package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import com.minovex.adsdk.adsdk_lib.adplatform.chartboost.ChartBoostAD;
import com.minovex.adsdk.adsdk_lib.impl.AdContext;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdInstance;
import com.minovex.adsdk.adsdk_lib.impl.adtask.MultiInstanceAdTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial.chartboost.ChartBoostInterstitialAd;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class ChartBoostRewardTask extends MultiInstanceAdTask {

    public ChartBoostRewardTask(AdContext adContext, ADPlatform platform, String id) {
        super(adContext, platform, id);
    }

    @Override
    protected AdInstance newInstance() {
        return new ChartBoostRewardAdapter(placementId);
    }

    /**
     * Interstitial adapter switched to the Reward ad type. Completion is reported as a reward.
     */
    class ChartBoostRewardAdapter extends ChartBoostInterstitialAd {
        public ChartBoostRewardAdapter(String id) {
            super(id);
            // Set in the constructor so the type is in place before any load.
            chartBoostAd.setAdType(ChartBoostAD.ChartBoost_ADType.Reward);
        }

        @Override
        protected void handleCompleted() {
            // No reward details are available, so the reward is reported as null with an empty
            // name.
            super.notifyRewarded(null, "");
        }
    }

}
