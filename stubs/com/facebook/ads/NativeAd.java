// Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk), which is
// not served here. It loads no real ad: every load answers onError with AdError.NO_FILL.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
    private NativeAdListener adListener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.adListener = listener;
    }

    @Override
    public void loadAd() {
        if (adListener != null) adListener.onError(this, AdError.NO_FILL);
    }

    public String getSponsoredTranslation() {
        return "";
    }

    public String getAdBodyText() {
        return "";
    }

    public String getAdCallToAction() {
        return "";
    }

    public String getAdvertiserName() {
        return "";
    }

    public boolean hasCallToAction() {
        return false;
    }

    /**
     * Does nothing here; the real method binds the views so that taps on them open the ad.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, List<View> clickableViews) {
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView iconView, List<View> clickableViews) {
    }

    public void registerViewForInteraction(View view, MediaView mediaView, ImageView iconView, List<View> clickableViews) {
    }

    @Override
    public void destroy() {
        adListener = null;
    }
}
