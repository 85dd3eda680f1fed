/*
 * Adapts a MoPub native ad to the SDK's native base class. The constructor creates the MoPubNative
 * loader for one ad unit and registers a static renderer, whose ViewBinder maps the given layout's
 * fields to the SDK's shared view ids. requestAd starts a load, onNativeLoad stores the ad and
 * forwards impressions and clicks, and renderView inflates the stored ad into the container.
 * releaseView tears down the ad, the loader and the binder together.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.mopub;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.minovex.adsdk.adsdk_lib.ResourceIds;
import com.minovex.adsdk.adsdk_lib.impl.adapter.BaseNativeAd;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

public class MoPubNativeAd extends BaseNativeAd implements MoPubNative.MoPubNativeNetworkListener {
    private MoPubNative moPubNative;
    private ViewBinder viewBinder;
    private NativeAd nativeAd;
    private NativeErrorCode lastError;
    private String adUnitId;

    public MoPubNativeAd(Context context, String adUnitId, @LayoutRes int layoutId) {
        super(context);
        this.adUnitId = adUnitId;
        moPubNative = new MoPubNative(context, adUnitId, this);
        // The binder names which child ids of the layout receive the main image, icon, title,
        // text, button and privacy icon; the renderer registered below needs it before any request
        // is made.
        viewBinder = new ViewBinder.Builder(layoutId)
                .mainImageId(ResourceIds.ViewIds.adMediaView)
                .iconImageId(ResourceIds.ViewIds.adIconImg)
                .titleId(ResourceIds.ViewIds.adTitleTv)
                .textId(ResourceIds.ViewIds.adDescTv)
                .callToActionId(ResourceIds.ViewIds.adBtn)
                .privacyInformationIconImageId(ResourceIds.ViewIds.adChoices)
                .build();
        final MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        moPubNative.registerAdRenderer(adRenderer);
    }

    @Override
    protected void releaseView(View view) {
        if (view != null) {
            final ViewGroup viewGroup = (ViewGroup) view;
            viewGroup.removeAllViews();
        }
        if (nativeAd != null) {
            // The listener is cleared before destroy so impression or click callbacks cannot reach
            // a released adapter.
            nativeAd.setMoPubNativeEventListener(null);
            nativeAd.destroy();
        }
        nativeAd = null;
        if (moPubNative != null) {
            moPubNative.destroy();
            moPubNative = null;
        }
        viewBinder = null;
    }

    @Override
    protected View renderView(Context context, View realAdLayout, String message) {
        // Rendering happens only after an ad has loaded and before release; otherwise the
        // container is returned untouched.
        if (viewBinder != null && nativeAd != null) {
            ViewGroup viewGroup = (ViewGroup) realAdLayout;
            // Old children are cleared so repeated renders do not stack ad views.
            viewGroup.removeAllViews();
            viewGroup.setVisibility(View.VISIBLE);
            final AdapterHelper helper = new AdapterHelper(context, 0, 10);
            final View adView = helper.getAdView(null, viewGroup, nativeAd, viewBinder);
            viewGroup.addView(adView);
        }
        return realAdLayout;
    }

    @Override
    protected void requestAd(View realAdLayout) {
        moPubNative.makeRequest();
    }

    @Override
    protected boolean canRender() {
        return true;
    }

    public void renderAd(View adLayout) {
        // Delegates to the base's bindAd with the ad unit id given at construction.
        bindAd(adLayout, adUnitId);
    }

    @Override
    public void onNativeLoad(NativeAd nativeAd) {
        // Stored for renderView, which draws nothing until this field is set.
        this.nativeAd = nativeAd;
        nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
            @Override
            public void onImpression(View view) {
                notifyImpression();
            }

            @Override
            public void onClick(View view) {
                notifyClicked();
                reportClick();
            }
        });

        notifyLoaded();
    }

    @Override
    public void onNativeFail(NativeErrorCode nativeErrorCode) {
        // Kept for getLastError; a later successful load does not reset it.
        lastError = nativeErrorCode;
        notifyFailed(nativeErrorCode.toString(), nativeErrorCode.getIntCode());
    }

    public NativeErrorCode getLastError() {
        return lastError;
    }
}
