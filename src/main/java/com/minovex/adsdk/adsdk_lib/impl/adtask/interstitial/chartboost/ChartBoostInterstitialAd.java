/*
 * Adapts one ChartBoostAD placement to an ad task. The constructor routes its listener to
 * AdInstance notifications. markRequesting loads, markShownInActivity starts the ad in the given
 * activity, and destroy releases it. Load results count only while the task is Requesting, and the
 * reward callback goes to the handleCompleted hook.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial.chartboost;

import android.app.Activity;

import com.minovex.adsdk.adsdk_lib.adplatform.chartboost.ChartBoostAD;
import com.minovex.adsdk.adsdk_lib.impl.adapter.RewardAdListener;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdInstance;
import com.minovex.adsdk.adsdk_lib.notify.ErrorCode;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

/**
 * Interstitial instance driven through ChartBoostAD (interstitial type unless a subclass changes
 * it). A completed video calls handleCompleted.
 */
public class ChartBoostInterstitialAd extends AdInstance {
    /**
     * Null after destroy; each use checks for it first.
     */
    protected ChartBoostAD chartBoostAd;

    public ChartBoostInterstitialAd(String placementId) {
        chartBoostAd = new ChartBoostAD(placementId);
        chartBoostAd.setListener(new RewardAdListener() {
            @Override
            public void onAdLoaded() {
                if (state == IADTask.ADTask_State.Requesting) {
                    notifyLoaded("");
                }
            }

            @Override
            public void onAdLoadFailed(String message, int code) {
                if (state == IADTask.ADTask_State.Requesting) {
                    // Every load failure is recorded as NotFill, whatever the message or code; the
                    // raw message and code still go to notifyLoadFailed.
                    setError(ErrorCode.NotFill);
                    notifyLoadFailed(message, code);
                }
            }

            @Override
            public void onAdDisplayed() {
                notifyTrueShown();
            }

            @Override
            public void onAdClicked() {
                notifyClicked();
            }

            @Override
            public void onAdClosed() {
                notifyClosed("");
            }

            @Override
            public void onRewarded() {
                handleCompleted();
            }
        });
    }

    @Override
    public void markRequesting() {
        super.markRequesting();
        if (chartBoostAd != null) {
            chartBoostAd.loadAd();
        }
    }

    @Override
    public void markShownInActivity(Activity activity) {
        super.markShownInActivity(activity);
        // An activity is required. With a null activity nothing starts and notifyShown is not
        // sent.
        if (chartBoostAd != null && activity != null) {
            chartBoostAd.start(activity);
            notifyShown();
        }
    }

    /**
     * The video was watched to the end; interstitials have nothing to do.
     */
    protected void handleCompleted() {
    }

    @Override
    public void destroy() {
        super.destroy();
        if (chartBoostAd != null) {
            chartBoostAd.release();
        }
        chartBoostAd = null;
    }
}
