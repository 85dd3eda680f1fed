/*
 * Adapts an AppLovinRewardAD to the AdInstance lifecycle. The constructor creates the AppLovin
 * wrapper and registers a RewardAdListener whose callbacks feed the handle methods, which turn
 * them into base-class notifications. markRequesting starts a load and markShownInActivity shows
 * the ad. Load callbacks are filtered by the inherited state, and destroy detaches the listener
 * and drops the wrapper.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import android.app.Activity;

import com.minovex.adsdk.adsdk_lib.ADManager;
import com.minovex.adsdk.adsdk_lib.adplatform.applovin.AppLovinRewardAD;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdInstance;
import com.minovex.adsdk.adsdk_lib.impl.error.AppLovinErrors;
import com.minovex.adsdk.adsdk_lib.impl.adapter.RewardAdListener;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

class PlatformRewardAd extends AdInstance {

    AppLovinRewardAD adPlatformAd = null;
    long threadId = 0;

    public PlatformRewardAd(String placementId) {
        adPlatformAd = new AppLovinRewardAD(ADManager.getContext(), placementId);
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
                    // Leaving the application is handled by handleCompleted, which reports it as a
                    // click followed by a leaving-application notification.
                    handleCompleted();
                }

                @Override
                public void onImpression() {
                    // Impression callbacks drive the true-shown notification, separate from
                    // notifyShown at show time.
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
            adPlatformAd.loadAd();
        }
    }

    @Override
    public void markShownInActivity(Activity activity) {
        // The activity argument only reaches the base class; the AppLovin wrapper's show takes no
        // activity.
        super.markShownInActivity(activity);
        if(adPlatformAd != null) {
            adPlatformAd.show();

            // Sent right after show is requested, before any impression callback.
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
        // The listener is cleared before the reference is dropped; the wrapper itself is not
        // destroyed here.
        registerListener(false);
        this.adPlatformAd = null;
    }

    public void handleLoaded() {

        // Loads arriving when the instance is not Requesting are logged and ignored.
        if(IADTask.ADTask_State.Requesting != state) {
            AdLog.log("warning...." + getClassName() + "[" + ((int) getTag()) + "] HandleRewardBasedVideoLoaded while state != ADTask_State.Requesting");
            return;
        }

        super.notifyLoaded("");
    }

    /**
     * callback when this video failed to load
     * @param message this error
     */
    public void handleFailed(String message, int code) {
        // Repeated failures after E_FAIL are ignored, so only the first records an AppLovin error
        // and notifies.
        if(IADTask.ADTask_State.E_FAIL == state) {
            AdLog.log("warning...." + getClassName() + "[" + ((int) getTag()) + "] HandleRewardBasedVideoFailedToLoad while state == ADTask_State.E_FAIL");
            return;
        }

        setError(AppLovinErrors.create(message));
        super.notifyLoadFailed(message, code);
    }

    /**
     * callback when this video closed
     */
    public void handleClosed() {
        super.notifyClosed("");
    }

    public void handleReward() {
        super.notifyRewarded(null, "");
    }

    public void handleCompleted() {
        // This order makes listeners see the click before the leaving-application event.
        handleClicked();
        super.notifyLeavingApplication("");
    }

    public void handleClicked() {
        super.notifyClicked();
    }

}
