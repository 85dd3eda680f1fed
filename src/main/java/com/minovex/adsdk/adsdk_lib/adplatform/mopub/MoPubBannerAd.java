/*
 * Wraps a MoPub banner in the SDK's banner adapter base. createView builds a MoPubView with
 * autorefresh off, the base hooks make this object the banner listener and call loadAd, and MoPub
 * callbacks are forwarded to the base's notify methods. destroyBanner detaches the listener and
 * drops the view, after which loads do nothing.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.mopub;

import android.content.Context;
import android.view.View;

import com.minovex.adsdk.adsdk_lib.impl.adapter.AdAdapterConfig;
import com.minovex.adsdk.adsdk_lib.impl.adapter.BannerAdBase;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class MoPubBannerAd extends BannerAdBase implements MoPubView.BannerAdListener {
    private MoPubView banner;

    public MoPubBannerAd(final Context context, AdAdapterConfig adConfig, String adId) {
        super(context, adConfig);
        initView(adId);
    }

    @Override
    protected View createView(Context context, String adId, AdAdapterConfig adConfig) {
        banner = new MoPubView(context);
        banner.setAdUnitId(adId);
        // With autorefresh off, a new ad is fetched only when loadBanner calls loadAd.
        banner.setAutorefreshEnabled(false);
        return banner;
    }

    @Override
    protected void onViewAttached(View view) {

    }

    @Override
    protected void onViewDetached(View view) {

    }

    @Override
    protected void attachListener(View view) {
        // Uses the banner field rather than the view argument, so createView must have run first.
        banner.setBannerAdListener(this);
    }

    @Override
    protected void loadBanner(View view) {
        if(banner != null) {
            banner.loadAd();
        }
    }

    @Override
    protected void destroyBanner(View view) {
        if (banner != null) {
            // The listener is cleared before destroy so no later callback reaches this adapter;
            // nulling the field turns later loadBanner and destroyBanner calls into no-ops.
            banner.setBannerAdListener(null);
            banner.destroy();
            banner = null;
        }
    }

    @Override
    public void onBannerLoaded(MoPubView moPubView) {
        notifyLoaded();
    }

    @Override
    public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
        // The base receives both the error's text and its numeric code.
        notifyFailed(moPubErrorCode.toString(), moPubErrorCode.getIntCode());
    }

    @Override
    public void onBannerClicked(MoPubView moPubView) {
        notifyClicked();
    }

    @Override
    public void onBannerExpanded(MoPubView moPubView) {
        notifyExpanded();
    }

    @Override
    public void onBannerCollapsed(MoPubView moPubView) {

    }
}
