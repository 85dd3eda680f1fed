/*
 * Shows an AdMob unified native ad in a container using an app-supplied layout. loadAd starts an
 * AdLoader that stores the delivered ad and reports load results through the base notify methods.
 * showAd hands the container to the base renderAd, and createAdView inflates the layout, binds the
 * ad's assets and attaches the ad. destroyAdView destroys both the view and the ad, so showing
 * again needs a new load.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.admob;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.minovex.adsdk.adsdk_lib.ResourceIds;
import com.minovex.adsdk.adsdk_lib.impl.adapter.BaseNativeAd;

public class AdMobNativeAdapter extends BaseNativeAd {

    /**
     * The root of this layout must be a UnifiedNativeAdView, or createAdView throws.
     */
    @LayoutRes private int layoutId;
    private String adUnitId;
    private UnifiedNativeAd nativeAd;
    private UnifiedNativeAdView nativeAdView;
    

    /**
     * Null by default, so requests carry a test device only when this holds a non-empty id.
     */
    private String testDeviceId;

    public AdMobNativeAdapter(Context ctx, String adUnitId, @LayoutRes int layoutId) {
        super(ctx);
        this.adUnitId = adUnitId;
        this.layoutId = layoutId;
    }

    @Override
    protected void destroyAdView(View adView) {
        // Detaches the view from its parent before destroying it, then clears both fields, so a
        // later render needs a newly loaded ad.
        if(nativeAdView != null) {
            ViewGroup parent = (ViewGroup)nativeAdView.getParent();
            if(parent != null) {
                parent.removeView(nativeAdView);
            }
        }
        if (nativeAdView != null) {
            nativeAdView.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        nativeAdView = null;
        nativeAd = null;
    }

    /**
     * Precondition: nativeAd must already hold a loaded ad, since the bindings below and
     * setNativeAd read it.
     */
    @Override
    protected View createAdView(Context ctx, View adView, String adUnitId) {

        ViewGroup viewGroup = (ViewGroup) adView;
        // Clears whatever the container showed before, so rendering again replaces the ad view
        // instead of stacking a second one.
        viewGroup.removeAllViews();
        viewGroup.setVisibility(View.VISIBLE);
        LayoutInflater layoutInflater = LayoutInflater.from(ctx);
        // Inflates without attaching so the root type can be checked before the view is added.
        View inflate = layoutInflater.inflate(layoutId, viewGroup, false);
        if (!(inflate instanceof UnifiedNativeAdView)) {
            throw new RuntimeException("error, adMob native layout root must is UnifiedNativeAdView");
        }
        nativeAdView = (UnifiedNativeAdView) inflate;

        viewGroup.addView(nativeAdView);

        MediaView mediaView = nativeAdView.findViewById(ResourceIds.ViewIds.adMediaView);
        TextView adDesTV = nativeAdView.findViewById(ResourceIds.ViewIds.adDescTv);
        TextView adTitleTV = nativeAdView.findViewById(ResourceIds.ViewIds.adTitleTv);
        ImageView adIconImg = nativeAdView.findViewById(ResourceIds.ViewIds.adIconImg);
        Button adBtn = nativeAdView.findViewById(ResourceIds.ViewIds.adBtn);

        // Set the MediaView as the main image asset, then the other assets as available.

        nativeAdView.setMediaView(mediaView);


        // Each asset view is optional and is registered and filled only when the layout has it;
        // the icon also needs the ad to provide one.
        if (adIconImg != null && null != nativeAd.getIcon()) {
            nativeAdView.setIconView(adIconImg);
            adIconImg.setImageDrawable(nativeAd.getIcon().getDrawable());
        }

        if (adTitleTV != null) {
            nativeAdView.setHeadlineView(adTitleTV);
            adTitleTV.setText(nativeAd.getHeadline());
        }

        if (adDesTV != null) {
            nativeAdView.setBodyView(adDesTV);
            adDesTV.setText(nativeAd.getBody());
        }

        if (adBtn != null) {
            nativeAdView.setCallToActionView(adBtn);
            adBtn.setText(nativeAd.getCallToAction());

        }
        // Attaches the ad only after its asset views have been registered.
        nativeAdView.setNativeAd(nativeAd);

        return nativeAdView;
    }

    @Override
    protected void loadAd(View adView) {

        // The ad itself arrives in onNativeAdLoaded, while load success and failure come through
        // the AdListener.
        AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                .forUnifiedNativeAd(unifiedNativeAd -> this.onNativeAdLoaded(unifiedNativeAd)).
                        withAdListener(createAdListener())
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();

        AdRequest.Builder builder = new AdRequest.Builder();
        if (!TextUtils.isEmpty(testDeviceId)) {
            builder.addTestDevice(testDeviceId);
        }
        adLoader.loadAd(builder.build());
    }

    /**
     * Only stores the ad; rendering waits for showAd.
     */
    private void onNativeAdLoaded(UnifiedNativeAd ad) {
        nativeAd = ad;
    }

    /**
     * Renders into the given container through the base renderAd, using this adapter's ad unit id.
     */
    public void showAd(View container) {
        renderAd(container, adUnitId);
    }

    @Override
    protected boolean isAdReady() {
        return true;
    }

    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                //加载成功
                notifyLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                notifyLoadFailed(AdMobErrorCodes.describe(errorCode), errorCode);
            }

            // An open is reported as a click, and the impression comes from onAdImpression.
            // onAdClicked reports nothing, so it adds no double count.
            @Override
            public void onAdOpened() {
                //点击
                notifyClick();
            }

            @Override
            public void onAdClosed() {
                notifyClosed();
            }

            @Override
            public void onAdLeftApplication() {
                notifyLeftApplication();
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdImpression() {
                //曝光
                notifyImpression();
            }
        };
    }


}
