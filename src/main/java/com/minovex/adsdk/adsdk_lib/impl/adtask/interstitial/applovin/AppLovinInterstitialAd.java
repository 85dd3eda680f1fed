/*
 * Adapts one AppLovin zone to an ad task through AppLovinInterstitialAD. The constructor builds
 * the ad with the app context and routes its events to AdInstance notifications. markRequesting
 * loads the ad, markShownInActivity shows it and destroy releases it. Load results are forwarded
 * only while the task is Requesting; impression, click and close pass through in any state.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial.applovin;

import android.app.Activity;

import com.minovex.adsdk.adsdk_lib.ADManager;
import com.minovex.adsdk.adsdk_lib.adplatform.applovin.AppLovinInterstitialAD;
import com.minovex.adsdk.adsdk_lib.impl.adapter.AdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdInstance;
import com.minovex.adsdk.adsdk_lib.impl.error.AppLovinErrors;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

/**
 * Interstitial instance of one AppLovin zone, driven through AppLovinInterstitialAD.
 */
public class AppLovinInterstitialAd extends AdInstance {
    /**
     * Null after destroy; request, show and destroy all check it, so calls after destroy do
     * nothing.
     */
    protected AppLovinInterstitialAD appLovinAd;

    public AppLovinInterstitialAd(String zoneId) {
        // Built with ADManager's context, and the activity given to markShownInActivity is never
        // passed to show.
        appLovinAd = new AppLovinInterstitialAD(ADManager.getContext(), zoneId);
        appLovinAd.setListener(new AdEventListener() {
            @Override
            public void onLoaded() {
                if (state == IADTask.ADTask_State.Requesting) {
                    notifyLoaded("");
                }
            }

            @Override
            public void onLoadFailed(String message, int code) {
                if (state == IADTask.ADTask_State.Requesting) {
                    // The failure text is mapped through AppLovinErrors, so any message it does
                    // not match is recorded as Unknown.
                    setError(AppLovinErrors.create(message));
                    notifyLoadFailed(message, code);
                }
            }

            @Override
            public void onImpression() {
                notifyTrueShown();
            }

            @Override
            public void onClicked() {
                notifyClicked();
            }

            @Override
            public void onClosed() {
                notifyClosed("");
            }
        });
    }

    @Override
    public void markRequesting() {
        super.markRequesting();
        if (appLovinAd != null) {
            appLovinAd.loadAd();
        }
    }

    @Override
    public void markShownInActivity(Activity activity) {
        super.markShownInActivity(activity);
        if (appLovinAd != null) {
            appLovinAd.show();
            // notifyShown is sent right after show; onImpression later sends the true-shown event.
            notifyShown();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (appLovinAd != null) {
            appLovinAd.release();
        }
        appLovinAd = null;
    }
}
