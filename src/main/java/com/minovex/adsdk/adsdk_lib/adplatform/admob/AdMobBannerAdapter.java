/*
 * Adapts an AdMob AdView to the BannerAdBase hooks. createAdView builds the view from the ad unit
 * id and the config's size, attachListener maps AdMob callbacks onto the base notify methods, and
 * the load, pause, resume and destroy hooks drive that view. Those hooks use the stored adView
 * field rather than their parameter, so createAdView must run first.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.admob;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.adapter.AdAdapterConfig;
import com.minovex.adsdk.adsdk_lib.impl.adapter.BannerAdBase;

public class AdMobBannerAdapter extends BannerAdBase {

    /**
     * Empty by default, in which case loadAd sends requests without a test device.
     */
    String testDeviceId = "";

    public void setTestDeviceId(String id) {
        testDeviceId = id;
    }

    public AdMobBannerAdapter(Context context, String adUnitId, AdAdapterConfig adapterConfig) {
        super(context, adapterConfig);

        setAdUnitId(adUnitId);
    }

    AdView adView;

    @Override
    protected View createAdView(Context context, String adUnitId, AdAdapterConfig adapterConfig) {
        // Requires the adapter config to carry an AdMob AdSize; any other type fails this cast.
        AdSize adSize = (AdSize) adapterConfig.getSize();

        adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(adSize);

        return adView;
    }

    @Override
    protected void attachListener(View adView) {
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                notifyLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failure reports both a readable description from AdMobErrorCodes and the raw
                // code.
                notifyLoadFailed(AdMobErrorCodes.describe(errorCode), errorCode);
            }

            @Override
            public void onAdOpened() {
                notifyOpened();
            }

            @Override
            public void onAdLeftApplication() {
                notifyLeftApplication();
            }

            @Override
            public void onAdClosed() {
                notifyClosed();
            }

            @Override
            public void onAdImpression() {
                notifyImpression();
            }
        });
    }

    @Override
    protected void loadAd(View adView) {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (!TextUtils.isEmpty(testDeviceId)) {
            AdLog.log("[admob] addTestDevice: " + testDeviceId);
            builder.addTestDevice(testDeviceId);
        }
        this.adView.loadAd(builder.build());
    }

    @Override
    protected void destroyAd(View adView) {
        // Clears the listener before destroying, so callbacks from this view no longer reach the
        // notify methods.
        this.adView.setAdListener(null);
        this.adView.destroy();
    }

    @Override
    protected void resumeAd(View adView) {
        this.adView.resume();
    }

    @Override
    protected void pauseAd(View adView) {
        this.adView.pause();
    }


}
