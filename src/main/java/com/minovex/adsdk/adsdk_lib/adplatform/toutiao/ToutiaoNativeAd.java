/*
 * Adapts TTAdSdk native express ads to BaseNativeAd. The constructor creates the TTAdNative
 * loader. loadAd sends an AdSlot sized by the size provider, and onNativeExpressAdLoad keeps the
 * first returned ad and calls notifyLoaded, or reports an error. renderAd passes the view and code
 * id to the base render. renderView wires click, impression, render-result and dislike callbacks
 * onto the stored ad and asks the SDK to render. clearView empties the container and sets adNative
 * to null, so loadAd needs a new instance after that.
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
import com.minovex.adsdk.adsdk_lib.ADManager;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.adapter.AdPlatformAdapter;
import com.minovex.adsdk.adsdk_lib.impl.adapter.BaseNativeAd;

import java.util.List;

public class ToutiaoNativeAd extends BaseNativeAd implements TTAdNative.NativeExpressAdListener {

    private String codeId;
    private AdPlatformAdapter sizeProvider;
    private TTAdNative adNative;
    private TTNativeExpressAd expressAd;

    public ToutiaoNativeAd(Context context, String codeId, AdPlatformAdapter sizeProvider) {
        super(context);
        this.codeId = codeId;
        this.sizeProvider = sizeProvider;
        adNative  = TTAdSdk.getAdManager().createAdNative(context);
    }

    @Override
    protected void clearView(final View view) {
        // The view is cast to ViewGroup, so callers must pass a container.
        if(view != null) {
            ((ViewGroup) view).removeAllViews();
        }
        adNative = null;
    }

    @Override
    protected View renderView(Context context, final View view, String logTag) {
        // When no ad is stored, because nothing has loaded or the last load returned nothing,
        // there is nothing to render and null is returned.
        if(expressAd == null) {
            AdLog.log("Toutiao error mNativeExpressAd is null :" + logTag);
            return null;
        }
        final ViewGroup container = (ViewGroup) view;
        // The listener is attached before render() is called below, so the render success and
        // failure callbacks reach it.
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                if(listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                if (listener != null) {
                    listener.onAdImpression();
                }
            }

            // Reports the container given to renderView, not the rendered view that the SDK passes
            // in.
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                if (listener != null) {
                    listener.onAdPrepared(container);
                }
            }

            @Override
            public void onRenderFail(View view, String errorMsg, int errorCode) {
                if (listener != null) {
                    // The SDK's errorCode is only logged; the listener always receives
                    // ERROR_AD_UNKNOWN.
                    listener.onAdError(errorMsg,AdError.ERROR_AD_UNKNOWN);
                }
                AdLog.log("onRenderFail :" + errorCode + "," + errorMsg);
            }
        });
        Context c = container.getContext();
        Activity activity;
        // The dislike dialog needs an Activity. The container's own context is used when it is
        // one, otherwise the Activity held by ADManager. With neither, no dislike callback is set.
        if (c instanceof Activity) {
            activity = (Activity)c;
        } else {
            activity = ADManager.getInstance().getActivity();
        }

        if(activity != null) {
            expressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onShow() {
                }

                @Override
                public void onSelected(int position, String value) {
                    // Choosing a dislike reason empties the container before onAdClosed is sent.
                    container.removeAllViews();
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
        // The container is returned right after render() is requested; whether it is ready is
        // signalled later through onRenderSuccess or onRenderFail.
        expressAd.render();
        return container;
    }

    @Override
    protected boolean isNativeExpress() {
        return true;
    }

    @Override
    protected void loadAd(View view) {
        // Both accepted express dimensions come from the size provider; 640x320 is a separate
        // fixed image-size hint.
        float expressWidth = sizeProvider.getWidth();
        float expressHeight = sizeProvider.getHeight();
        //创建TTAdSlot对象
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setImageAcceptedSize(640, 320)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(expressWidth, expressHeight)
                .setAdCount(2)
                .setOrientation(2)
                .build();
        adNative.loadNativeExpressAd(adSlot, this);
    }

    public void renderAd(final View view) {
        render(view, codeId);
    }

    @Override
    public void onError(int code, String msg) {
        // Passes the SDK's code and message unchanged to the base error path.
        notifyError(new FailureInfo(code, msg));
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
        // A null or empty list counts as a failure with ERROR_AD_FAIL. Any previously stored ad is
        // cleared, so a later renderView returns null. Up to two ads are requested, but only the
        // first is kept.
        if(list == null || list.isEmpty()) {
            notifyError(new FailureInfo(AdError.ERROR_AD_FAIL, "onNativeExpressAdLoad is null"));
            expressAd = null;
            return;
        }
        expressAd = list.get(0);
        notifyLoaded();
    }
}
