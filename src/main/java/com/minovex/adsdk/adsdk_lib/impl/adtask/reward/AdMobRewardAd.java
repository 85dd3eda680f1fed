/*
 * Wraps a single AdMob RewardedAd as an AdInstance and turns AdMob's load and show callbacks into
 * base-class notifications. markRequesting builds and starts a load whose result arrives in
 * handleLoaded or handleFailed. markShownInActivity shows the ad and routes open, close, reward
 * and show failure into the handlers. The inherited state field gates the load handlers so late or
 * repeated callbacks are dropped, and destroy clears the RewardedAd so later request or show calls
 * do nothing.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.minovex.adsdk.adsdk_lib.SDKConfig;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdInstance;
import com.minovex.adsdk.adsdk_lib.impl.error.AdMobErrors;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

class AdMobRewardAd extends AdInstance {
    RewardedAd rewardedAd;
    String adUnitId = "";
    String testDeviceId = "";
    long threadId = 0;

    public AdMobRewardAd(Activity activity, String id, String testDeviceId) {
        this.adUnitId = id;
        this.testDeviceId = testDeviceId;
        // The ad is bound to the activity passed in here, which AdMobRewardTask may build from the
        // application context when no live activity exists.
        rewardedAd = new RewardedAd(activity,adUnitId);
        threadId = Thread.currentThread().getId();
    }

    @Override
    public void markRequesting() {
        super.markRequesting();

        if(rewardedAd != null) {
            AdRequest.Builder request = new AdRequest.Builder();
            // Test devices are added only when ads are disabled in SDKConfig and an id was
            // supplied; an empty id skips this.
            if(!SDKConfig.adEnabled && !TextUtils.isEmpty(testDeviceId)) {
                AdLog.log("[admob] addTestDevice: " + testDeviceId);
                request.addTestDevice(testDeviceId);
            }

            rewardedAd.loadAd(request.build(), new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    handleLoaded();
                }

                @Override
                public void onRewardedAdFailedToLoad(int errorCode) {
                    handleFailed(AdMobErrors.getMessage(errorCode), errorCode);
                }
            });
        }
    }

    @Override
    public void markShownInActivity(Activity activity) {
        super.markShownInActivity(activity);

        // Nothing is shown without an activity; a null activity still passes through the base
        // markShownInActivity but never reaches notifyShown.
        if(rewardedAd != null && activity != null) {
            rewardedAd.show(activity, new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    handleOpened();
                    // The real-impression notification waits for AdMob to report the ad opened,
                    // whereas notifyShown below fires as soon as show is requested.
                    notifyTrueShown();
                }
                @Override
                public void onRewardedAdClosed() {
                    handleClosed();
                }
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    handleReward(rewardItem);
                }
                @Override
                public void onRewardedAdFailedToShow(int codeInt) {
                    Log.e("AdmobReward"," code:"+codeInt);
                    // A show failure is reported as a close, so the close path still runs even
                    // though the ad never opened.
                    handleClosed();
                }

            });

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
        this.rewardedAd = null;
    }

    public void handleLoaded() {

        // Only a load that completes while the instance is still Requesting counts; any other
        // state logs a warning and drops the callback.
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
        // An instance already in E_FAIL ignores further failures, so a repeated error callback
        // does not notify twice.
        if(IADTask.ADTask_State.E_FAIL == state) {
            AdLog.log("warning...." + getClassName() + "[" + ((int) getTag()) + "] HandleRewardBasedVideoFailedToLoad while state == ADTask_State.E_FAIL");
            return;
        }

        setError(AdMobErrors.create(message,code));
        super.notifyLoadFailed(message, code);
    }

    public void handleOpened() {

    }

    /**
     * callback when this video closed
     */
    public void handleClosed() {

        super.notifyClosed("");
    }

    public void handleReward(RewardItem reward) {

        // Passes the reward item with its runtime class name as the label, or an empty label when
        // AdMob gives no item.
        super.notifyRewarded(reward, reward == null ? "" : reward.getClass().getName());
    }
}
