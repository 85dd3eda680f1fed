/*
 * Wraps a Facebook Audience Network RewardedVideoAd as an AdInstance. The constructor remembers
 * the creating thread and registers a listener whose callbacks call the handle methods. Those
 * compare the current thread with the remembered one and, when they differ, repost the work
 * through AsyncRunner before notifying the base class. A loading flag keeps one load in flight,
 * and rewardPending pairs each show with at most one close notification.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdExtendedListener;
import com.minovex.adsdk.adsdk_lib.ADManager;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdInstance;
import com.minovex.adsdk.adsdk_lib.impl.error.FacebookErrors;
import com.minovex.adsdk.adsdk_lib.impl.util.AsyncRunner;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

class FacebookRewardAd extends AdInstance {

    RewardedVideoAd rewardedVideoAd = null;
    /**
     * Id of the constructing thread; the handlers treat it as the thread that base-class
     * notifications must run on, and the warnings log it as the main thread.
     */
    long threadId = 0;

    /**
     * True from loadAd until onAdLoaded or onError, and cleared on unregister, so markRequesting
     * cannot start a second load meanwhile.
     */
    private boolean loading;

    /**
     * Set by markShownInActivity and consumed by the first close, so a second close callback, or a
     * close without a show, notifies nothing.
     */
    boolean rewardPending = false;

    public FacebookRewardAd(String placementId) {
        rewardedVideoAd = new RewardedVideoAd(ADManager.getContext(), placementId);
        threadId = Thread.currentThread().getId();
        registerListener(true);
    }

    private void registerListener(boolean register) {
        if(rewardedVideoAd == null) {
            return;
        }

        if(register) {
            rewardedVideoAd.setAdListener(new RewardedVideoAdExtendedListener() {
                @Override
                public void onAdClicked(Ad ad) {
                    handleClicked();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    loading = false;
                    handleFailed(adError.getErrorMessage(), adError.getErrorCode());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    loading = false;
                    handleLoaded();
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // The SDK's logged impression, not the show call, triggers the true-shown
                    // notification.
                    notifyTrueShown();
                }

                @Override
                public void onRewardedVideoCompleted() {
                    handleCompleted();
                }

                @Override
                public void onRewardedVideoClosed() {
                    handleClosed();
                }

                @Override
                public void onRewardedVideoActivityDestroyed() {

                }
            });
        } else {
            loading = false;
            rewardedVideoAd.setAdListener(null);
        }
    }

    @Override
    public void markRequesting() {
        super.markRequesting();
        // A request while a load is in flight still updates base state through
        // super.markRequesting but does not call loadAd again.
        if(loading) {
            return;
        }
        if(rewardedVideoAd != null) {
            loading = true;
            rewardedVideoAd.loadAd();
        }
    }

    public boolean isExpired() {
        if(rewardedVideoAd == null) {
            return true;
        }

        // A missing ad counts as expired; otherwise the SDK's invalidation flag decides, and
        // FacebookRewardTask uses the result to reject preloaded ads.
        return rewardedVideoAd.isAdInvalidated();
    }

    @Override
    public void markShownInActivity(Activity activity) {
        super.markShownInActivity(activity);

        if(rewardedVideoAd != null) {
            rewardedVideoAd.show();
            // Marked pending right after show so the matching close callback is let through
            // handleClosed.
            rewardPending = true;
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

        // Detaching the listener first also resets loading; the SDK object is then destroyed and
        // dropped, so later calls find it null.
        registerListener(false);
        if(rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
        }
        this.rewardedVideoAd = null;
    }

    public void handleLoaded() {

        if(IADTask.ADTask_State.Requesting != state) {
            AdLog.log("warning...." + getClassName() + "[" + ((int) getTag()) + "] RewardedVideoAdDidLoad while state != ADTask_State.Requesting");
            return;
        }

        long threadID = Thread.currentThread().getId();
        // On the constructing thread the load is reported directly; from another thread it is
        // posted, and the state check above has already run on the calling thread.
        if(threadID == threadId) {
            super.notifyLoaded("");
        }
        else {
            AdLog.log("warning......facebook RewardedVideoAdDidLoad thread = " + threadID + ", mainThreadID = " + threadId);
            AsyncRunner.post(() -> handleLoadedOnMainThread());
        }
    }

    private void handleLoadedOnMainThread() {
        super.notifyLoaded("");
    }

    /**
     * callback when this video failed to load
     * @param message this error
     */
    public void handleFailed(String message, int code) {
        if(IADTask.ADTask_State.E_FAIL == state) {
            AdLog.log("warning...." + getClassName() + "[" + ((int) getTag()) + "] 回调RewardedVideoAdDidFailWithError while state == ADTask_State.E_FAIL");
            return;
        }

        long threadID = Thread.currentThread().getId();
        if(threadID == threadId) {
            setError(FacebookErrors.create(message));
            super.notifyLoadFailed(message, code);
        }
        else {
            AdLog.log("warning......facebook RewardedVideoAdDidFailWithError thread = " + threadID + ", mainThreadID = " + threadId);
            AsyncRunner.post(() -> handleFailedOnMainThread(message, code));
        }
    }

    private void handleFailedOnMainThread(String message, int code) {
        setError(FacebookErrors.create(message));
        super.notifyLoadFailed(message, code);
    }


    /**
     * callback when this video closed
     */
    public void handleClosed() {

        long threadID = Thread.currentThread().getId();
        // The pending check happens on the constructing thread; a close arriving on another thread
        // is posted and checked again when it runs.
        if(threadID == threadId) {
            if(!rewardPending) {
                return;
            }

            rewardPending = false;
            super.notifyClosed("");
        }
        else {
            AdLog.log("warning......facebook RewardedVideoAdDidClose thread = " + threadID + ", mainThreadID = " + threadId);
            AsyncRunner.post(() -> handleClosedOnMainThread());
        }
    }

    private void handleClosedOnMainThread() {
        if(!rewardPending) {
            return;
        }

        rewardPending = false;
        super.notifyClosed("");
    }

    public void handleClicked() {

        long threadID = Thread.currentThread().getId();
        if(threadID == threadId) {
            super.notifyClicked();
        }
        else {
            AdLog.log("warning......facebook RewardedVideoAdDidClick thread = " + threadID + ", mainThreadID = " + threadId);
            AsyncRunner.post(() -> handleClickedOnMainThread());
        }
    }

    private void handleClickedOnMainThread() {
        super.notifyClicked();
    }

    public void handleCompleted() {
        // Runs on whichever thread delivers the completion callback, without the thread check the
        // other handlers apply, and sends a reward with no item.
        super.notifyRewarded(null, "");
    }
}
