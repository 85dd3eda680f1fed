/*
 * Supplies AdColony rewarded ads to the multi-instance task by reusing the AdColony interstitial
 * wrapper through an inner adapter. newInstance creates a fresh adapter for the placement and
 * remembers it, and isPreloaded asks that remembered adapter before falling back to the base
 * check. The adapter turns off AdColony's confirmation and results dialogs and installs a reward
 * listener each time it prepares.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.minovex.adsdk.adsdk_lib.impl.AdContext;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdInstance;
import com.minovex.adsdk.adsdk_lib.impl.adtask.MultiInstanceAdTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial.adcolony.AdColonyInterstitialAd;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

public class AdColonyRewardTask extends MultiInstanceAdTask {
    /**
     * Holds only the most recently created adapter; earlier instances are not tracked here.
     */
    private AdColonyRewardAdapter adapter;

    public AdColonyRewardTask(AdContext adContext, ADPlatform platform, String id) {
        super(adContext, platform, id);
    }

    @Override
    protected AdInstance newInstance() {
        adapter = new AdColonyRewardAdapter(placementId);
        return adapter;
    }

    @Override
    protected boolean isPreloaded() {
        // A ready adapter returns true at once; a missing or not-ready one defers to the inherited
        // result rather than returning false.
        if(adapter != null) {
            if (adapter.isAdReady()) {
                return true;
            }
        }

        return super.isPreloaded();
    }

    public class AdColonyRewardAdapter extends AdColonyInterstitialAd

    {
        public AdColonyRewardAdapter(String zoneId) {
            super(zoneId);
        }

        @Override
        protected void initAdOptions() {
            adOptions = new AdColonyAdOptions().enableConfirmationDialog(false).enableResultsDialog(false);
        }

        @Override
        protected void prepare() {
            super.prepare();
            // Runs after the base preparation; AdColony.setRewardListener is a static call, so the
            // listener is set on the SDK as a whole rather than on this zone.
            setupRewardListener();
        }

        @Override
        protected void setupRewardListener() {
            AdColonyRewardListener rewardListener = new AdColonyRewardListener() {
                @Override
                public void onReward(AdColonyReward adColonyReward) {

                }
            };

            AdColony.setRewardListener(rewardListener);
        }
    }

}
