/*
 * Adapts an IronSourceRewardedVideoAd, addressed by placement name, to the AdInstance lifecycle. A
 * RewardAdListener registered in the constructor feeds the handle methods, which turn load,
 * failure, click, close, reward and leave-application events into base-class notifications.
 * Requesting asks the wrapper to check readiness rather than start a load, and destroy detaches
 * the listener before destroying the wrapper.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import android.app.Activity;

import com.minovex.adsdk.adsdk_lib.adplatform.ironsource.IronSourceRewardedVideoAd;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdInstance;
import com.minovex.adsdk.adsdk_lib.impl.adapter.RewardAdListener;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

class VungleRewardAd extends AdInstance {

    IronSourceRewardedVideoAd adPlatformAd = null;
    long threadId = 0;

    public VungleRewardAd(String placementName) {
        adPlatformAd = new IronSourceRewardedVideoAd(placementName);
        threadId = Thread.currentThread().getId();
        registerListener(true);
    }

    private void registerListener(boolean register) {
        if(adPlatformAd == null) {
            return;
        }

        if(register) {
            adPlatformAd.setListener(new RewardAdListener() {
                @Override
                public void onRewarded() {
                    handleReward();
                }

                @Override
                public void onLoaded() {
                    handleLoaded();
                }

                @Override
                public void onOpened() {

                }

                @Override
                public void onLoadFailed(String message, int code) {
                    handleFailed(message, code);
                }

                @Override
                public void onClicked() {
                    handleClicked();
                }

                @Override
                public void onClosed() {
                    handleClosed();
                }

                @Override
                public void onLeftApplication() {
                    // Leaving the application goes through handleCompleted, which reports a click
                    // and then a leaving-application event.
                    handleCompleted();
                }

                @Override
                public void onImpression() {
                    // The impression callback, not the show call, produces the true-shown
                    // notification.
                    notifyTrueShown();
                }
            });
        } else {
           adPlatformAd.setListener(null);
        }
    }

    @Override
    public void markRequesting() {
        super.markRequesting();
        if(adPlatformAd != null) {
            // A request only calls checkReady on the wrapper; this class reaches handleLoaded
            // solely through the listener's onLoaded.
            adPlatformAd.checkReady();
        }
    }

    @Override
    public void markShownInActivity(Activity activity) {
        super.markShownInActivity(activity);
        if(adPlatformAd != null) {
            adPlatformAd.show();
            // notifyShown follows the show call immediately, independent of the impression
            // callback.
            super.notifyShown();
        }
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Unregistering first clears the listener before the wrapper's destroy runs; the reference
        // is then nulled so later requests and shows do nothing.
        registerListener(false);
        if(adPlatformAd != null) {
            adPlatformAd.destroy();
        }
        this.adPlatformAd = null;
    }

    /**
     * callback when the vdeo isloaded
     */
    private void handleLoaded(){
        // Readiness reported outside Requesting is logged and dropped rather than marking the
        // instance loaded.
        if(IADTask.ADTask_State.Requesting != state) {
            AdLog.log("warning...." + getClassName() + "[" + ((int) getTag()) + "] HandleOnAdLoaded while state != ADTask_State.Requesting");
            return;
        }

        super.notifyLoaded("");
    }

    /**
     * callback when this video failed to load
     */
    public void handleFailed(String message, int code) {
        // A failure after E_FAIL is ignored; unlike the other adapters here, this one notifies
        // without calling setError.
        if(IADTask.ADTask_State.E_FAIL == state) {
            AdLog.log("warning...." + getClassName() + "[" + ((int) getTag()) + "] 回调OnAdFailedToLoad while state == ADTask_State.E_FAIL");
            return;
        }

        super.notifyLoadFailed(message, code);
    }


    /**
     * callback when this video closed
     */
    public void handleClosed() {

        super.notifyClosed("");
    }

    private void handleReward() {
        super.notifyRewarded(null, "");
    }

    public void handleCompleted() {
        // The click is notified before leaving the application, the same order PlatformRewardAd
        // uses.
        handleClicked();
        super.notifyLeavingApplication("");
    }

    public void handleClicked() {

        super.notifyClicked();
    }
}
