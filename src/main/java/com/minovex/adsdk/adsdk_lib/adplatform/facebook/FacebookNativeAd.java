/*
 * Loads a Facebook native ad and binds it into a layout inflated from a caller-supplied resource,
 * within the BaseNativeAd lifecycle. loadAd creates a fresh NativeAd for the placement, and its
 * listener forwards load, click and impression events to the base's notify methods. renderAd hands
 * the stored placement to the base's render method. renderView reads the current nativeAd, so a
 * load must have created one before rendering. clearViews empties the container, destroys the ad
 * and resets the loading flag, so the next load starts from nothing.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.facebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.minovex.adsdk.adsdk_lib.ResourceIds;
import com.minovex.adsdk.adsdk_lib.impl.adapter.BaseNativeAd;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeAd extends BaseNativeAd {

    /**
     * Replaced on each load that passes the loading check and set to null by clearViews.
     * renderView reads it directly, so it must be set before rendering.
     */
    private NativeAd nativeAd;
    private String placementId;
    private boolean loading;

    /**
     * Inflated by renderView. Its root must be a NativeAdLayout, or renderView throws.
     */
    @LayoutRes
    private int layoutResId;

    public FacebookNativeAd(Context context, String placementId, @LayoutRes int layoutResId) {
        super(context);

        this.placementId = placementId;
        this.layoutResId = layoutResId;
    }

    @Override
    protected boolean isSupported() {
        return true;
    }

    @Override
    protected void clearViews(View adRootView) {
        // The root is cast to ViewGroup, so callers must pass a container or null.
        if (adRootView != null) {
            ((ViewGroup) adRootView).removeAllViews();
        }

        if (nativeAd != null) {
            nativeAd.destroy();
        }
        // Resetting the flag here lets a later load go through even if an earlier request never
        // called back.
        loading = false;
        nativeAd = null;
    }

    @Override
    protected View renderView(Context context, View adRootView, String placementId) {

        ViewGroup adContainer = (ViewGroup) adRootView;

        // Clears whatever a previous render added, so only one ad layout sits in the container.
        adContainer.removeAllViews();

        adContainer.setVisibility(View.VISIBLE);

        LayoutInflater layoutInflater = LayoutInflater.from(context);

        // attachToRoot is false, so the view is added only after its root type has been checked.
        View v = layoutInflater.inflate(layoutResId, adContainer, false);

        if (v instanceof NativeAdLayout) {
            
            NativeAdLayout nativeAdLayout = (NativeAdLayout) v;

            adContainer.addView(v);

            TextView adTitleTv = v.findViewById(ResourceIds.ViewIds.adTitleTv);
            TextView adDescTv = v.findViewById(ResourceIds.ViewIds.adDescTv);
            MediaView adMediaView = v.findViewById(ResourceIds.ViewIds.adMediaView);
            Button adOptBtn = v.findViewById(ResourceIds.ViewIds.adBtn);
            AdIconView adIconImg = v.findViewById(ResourceIds.ViewIds.adIconImg);
            TextView adChoicesTv = v.findViewById(ResourceIds.ViewIds.adChoicesTv);
            ViewGroup adChoicesContainer = v.findViewById(ResourceIds.ViewIds.adChoicesContainer);
            // The options view is tied to the current nativeAd and layout and is placed first in
            // the choices container. That container is used without a null check, so the layout
            // must include it.
            AdOptionsView adOptionsView = new AdOptionsView(context, this.nativeAd, nativeAdLayout);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);

            if (adChoicesTv != null) {
                adChoicesTv.setText(nativeAd.getSponsoredTranslation());
            }

            // With a call to action, the button shows the call-to-action text. Otherwise the
            // button is hidden. A layout without the button skips both branches.
            if (nativeAd.hasCallToAction() && adOptBtn != null) {
                adOptBtn.setVisibility(View.VISIBLE);
                adOptBtn.setText(nativeAd.getAdCallToAction());
            } else if (adOptBtn != null) {
                adOptBtn.setVisibility(View.GONE);
            }

            if (adTitleTv != null) {
                adTitleTv.setText(nativeAd.getAdvertiserName());
            }

            if (adDescTv != null) {
                adDescTv.setText(nativeAd.getAdBodyText());
            }

            // Interaction is registered only when the layout has a media view. The button, if
            // present, is the only clickable view, and the icon view is passed only when the
            // layout has one.
            if (adMediaView != null) {
                List<View> clickable = new ArrayList<>();
                if (adOptBtn != null) {
                    clickable.add(adOptBtn);
                }

                if (adIconImg != null) {
                    nativeAd.registerViewForInteraction(nativeAdLayout, adMediaView, adIconImg, clickable);
                } else {
                    nativeAd.registerViewForInteraction(nativeAdLayout, adMediaView, clickable);
                }
            }
        } else {
            throw new RuntimeException("error, facebook native layout root must is com.facebook.ads.NativeAdLayou");
        }

        return adContainer;
    }

    @Override
    protected void loadAd(View adRootView) {

        if (loading) {
            return;
        }

        // Built from the application context. The listener is set before loadAd, so this request's
        // outcome reaches it.
        nativeAd = new NativeAd(context.getApplicationContext(), placementId);
        nativeAd.setAdListener(createListener());
        nativeAd.loadAd();
        loading = true;
    }

    private NativeAdListener createListener() {
        return new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {

            }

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
                // A click both notifies the base listener and is reported through reportClick.
                notifyClicked();
                reportClick();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                notifyImpression();
            }
        };
    }

    /**
     * Renders into adLayout using the placement given at construction. Call it after a successful
     * load.
     */
    public void renderAd(View adLayout) {
        render(adLayout, placementId);
    }
}
