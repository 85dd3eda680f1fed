/*
 * Adapts a TTAdSdk express banner to BannerAdBase. The constructor stores the code id and size
 * provider, then calls init. createView makes the TTAdNative loader that loadBanner later uses, so
 * it must run before any load. loadBanner builds an AdSlot from the provider's width and registers
 * this object as the load listener. show attaches a dislike callback that reports onAdClosed, then
 * hands over to the base show.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.toutiao;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.minovex.adsdk.adsdk_lib.impl.adapter.AdAdapterConfig;
import com.minovex.adsdk.adsdk_lib.impl.adapter.BannerAdBase;

public class ToutiaoBannerAd extends BannerAdBase implements TTAdNative.NativeExpressAdListener, TTNativeExpressAd.ExpressAdInteractionListener {
    private AdAdapterConfig sizeProvider;
    String  codeId;
    private TTAdNative adNative;
    private TTNativeExpressAd expressAd;
    boolean loaded = false;

    public ToutiaoBannerAd(Context context, String codeId, AdAdapterConfig sizeProvider) {
        super(context, sizeProvider);
        this.codeId = codeId;
        // Kept because loadBanner reads its width for the accepted express size.
        this.sizeProvider = sizeProvider;
        init(codeId);
    }

    @Override
    protected View createView(Context context, String codeId, AdAdapterConfig sizeProvider) {
        // No view is built for express banners, hence the null return; the TTAdNative created here
        // is what loadBanner sends its request through.
        adNative  = TTAdSdk.getAdManager().createAdNative(context);
        return null;
    }

    @Override
    protected void clearView(View view) {
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    @Override
    protected void renderAd(View view) {
    }

    @Override
    protected void loadBanner(View view) {
        // Only the width comes from the size provider; the height passed to
        // setExpressViewAcceptedSize is 0.
        float expressWidth = sizeProvider.getWidth();
        float expressHeight = 0;
        //创建TTAdSlot对象
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setExpressViewAcceptedSize(expressWidth, expressHeight)
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setImageAcceptedSize(600, 90)
                .build();
        // This object is the NativeExpressAdListener, so the load result comes back to it.
        adNative.loadBannerExpressAd(adSlot, this);
    }

    @Override
    public void show(Activity activity, ViewGroup parent) {
        // The dislike dialog prefers the parent's context when it is an Activity and otherwise
        // uses the activity passed in. If neither is available, bindDislike does nothing.
        Activity dislikeActivity = activity;
        if (parent != null && parent.getContext() instanceof Activity) {
            dislikeActivity = (Activity) parent.getContext();
        }
        bindDislike(expressAd, dislikeActivity);
        super.show(activity, parent);
    }

    /**
     * Returns without binding when no Activity is known. Otherwise, choosing any dislike option
     * reports onAdClosed to the listener, and showing or cancelling the dialog does nothing.
     */
    private void bindDislike(TTNativeExpressAd ad, Activity activity) {
        if (activity == null) {
            return;
        }
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onSelected(int position, String value) {
                if (listener != null) {
                    listener.onAdClosed();
                }

            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    protected boolean isExpressMode() {
        // Always true, since this adapter handles only express banners.
        return true;
    }

    @Override
    protected void releaseView(View view) {

    }

    

    @Override
    protected void onAdClicked(View view) {
    }

}
