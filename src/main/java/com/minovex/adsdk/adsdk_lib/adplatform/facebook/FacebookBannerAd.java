/*
 * Adapts the Facebook ads SDK's AdView to the BannerAdBase lifecycle. createView builds the AdView
 * from the configured size, attachListener maps SDK callbacks onto the base's notify methods, and
 * loadAd and destroyView drive loading and teardown. A loading flag keeps overlapping load
 * requests away from the SDK. Either load outcome clears it, and so does destroyView.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.facebook;

import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.minovex.adsdk.adsdk_lib.impl.adapter.AdAdapterConfig;
import com.minovex.adsdk.adsdk_lib.impl.adapter.BannerAdBase;

public class FacebookBannerAd extends BannerAdBase {

    /**
     * Set by createView. The other overrides and disableAutoRefresh use this field, not the View
     * argument they are given.
     */
    AdView adView;
    private boolean loading;

    public FacebookBannerAd(Context context, String placementId, AdAdapterConfig adAdapterConfig) {
        super(context, adAdapterConfig);
        initAd(placementId);
    }

    @Override
    protected View createView(Context context, String placementId, AdAdapterConfig adAdapterConfig) {
        // The config's ad size is cast straight to the SDK's AdSize, so the config must hold one.
        AdSize adSize = (AdSize) adAdapterConfig.getAdSize();
        adView = new AdView(context, placementId, adSize);
        return adView;
    }

    @Override
    protected void attachListener(View view) {

        adView.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                loading = false;
                notifyLoadFailed(adError.getErrorMessage(), adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                loading = false;
                notifyLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                notifyClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                notifyImpression();
            }
        });
    }

    @Override
    protected void onShown(View view) {

    }

    @Override
    protected void onHidden(View view) {

    }

    @Override
    protected void loadAd(View view) {
        // A second call while a request is outstanding is dropped. onError or onAdLoaded clears
        // the flag so the next call goes through.
        if (loading) {
            return;
        }
        loading = true;
        adView.loadAd();
    }

    @Override
    protected void destroyView(View view) {
        // The listener is detached before destroy, so later SDK callbacks cannot reach this
        // adapter's notify methods.
        adView.setAdListener(null);
        loading = false;
        adView.destroy();
    }

    public void disableAutoRefresh() {
        // This is null before createView has run, and in that case the call does nothing.
        if (adView != null) {
            adView.disableAutoRefresh();
        }
    }
}
