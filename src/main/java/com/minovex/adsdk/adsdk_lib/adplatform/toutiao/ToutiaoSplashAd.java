/*
 * Adapts a TTAdSdk splash ad to BaseSplashAd. loadAd requests a splash with a 3000 ms timeout.
 * onSplashAdLoad stores the ad and calls notifyLoaded, while errors and timeouts go to
 * notifyError. showSplash renders the stored ad's splash view into the given container and then
 * calls onShown. Click and show callbacks are forwarded to the listener; skip and time-over are
 * both reported as onAdClosed. releaseView empties the container and drops the ad's listener, the
 * ad and the loader.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.toutiao;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.minovex.adsdk.adsdk_lib.impl.adapter.BaseSplashAd;

public class ToutiaoSplashAd extends BaseSplashAd implements TTAdNative.SplashAdListener,TTSplashAd.AdInteractionListener {

    private String codeId;
    private TTSplashAd splashAd;
    private TTAdNative adNative;

    public ToutiaoSplashAd(Context context, String codeId) {
        super(context);
        this.codeId = codeId;
        adNative  = TTAdSdk.getAdManager().createAdNative(context);
    }

    @Override
    protected boolean isSplashEnabled() {
        return true;
    }

    @Override
    protected View renderView(Context context, View view, String logTag) {
        // The container is cleared and made visible before the splash view is added, so the splash
        // view is its only child.
        ViewGroup container = (ViewGroup) view;
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);
        View content = splashAd.getSplashView();
        // A View can have only one parent, and addView throws if it already has one, so the splash
        // view is first detached from any earlier parent.
        if(content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        content.setVisibility(View.VISIBLE);
        container.addView(content);
        return container;
    }

    @Override
    protected void releaseView(View view) {

        if(view != null) {
            ((ViewGroup) view).removeAllViews();
        }
        //清除所有TTSplashAd Listener
        splashAd.setSplashInteractionListener(null);
        // After this the instance holds neither an ad nor a loader, so loadAd and renderView
        // cannot be used again.
        splashAd = null;
        adNative = null;
    }

    @Override
    protected void loadAd(View view) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setImageAcceptedSize(1080, 1920)
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setOrientation(2)
                .build();
        // The third argument is the load timeout in milliseconds; when it expires, onTimeout
        // reports a default FailureInfo.
        adNative.loadSplashAd(adSlot, this, 3000);
    }

    public void showSplash(View view) {
        render(view, codeId);
        // onShown is called right after rendering is requested, not from the SDK's onAdShow
        // callback.
        onShown();
    }

    @Override
    public void onError(int code, String msg) {
        notifyError(new FailureInfo(code, msg));
    }

    @Override
    public void onTimeout() {
        // A timeout carries no code or message, only a default FailureInfo.
        notifyError(new FailureInfo());
    }

    @Override
    public void onSplashAdLoad(TTSplashAd ttSplashAd) {
        if(ttSplashAd == null) {
            notifyError(new FailureInfo(AdError.ERROR_AD_FAIL, "onSplashAdLoad is null"));
            return;
        }
        splashAd = ttSplashAd;

        notifyLoaded();
    }

    @Override
    public void onAdClicked(View view, int type) {
        if(listener != null) {
            listener.onAdClicked();
        }
    }

    @Override
    public void onAdShow(View view, int type) {
        if(listener != null) {
            listener.onAdImpression();
        }
    }

    @Override
    public void onAdSkip() {
        // The user skipping the splash is reported the same way as its countdown ending.
        if(listener != null) {
            listener.onAdClosed();
        }
    }

    @Override
    public void onAdTimeOver() {
        if(listener != null) {
            listener.onAdClosed();
        }
    }
}
