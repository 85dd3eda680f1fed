/*
 * Drives one network native ad that draws into a container the app owns. load checks support and
 * starts the request hooks, and the network's answer arrives through the inherited notify methods.
 * Once isAdReady holds, render asks the hooks for the ad view and keeps it in adView, where
 * destroy finds it to remove.
 */
package com.minovex.adsdk.adsdk_lib.impl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A network's native ad, rendered into a container view the app gives. load(container) requests
 * it, render(container, tag) fills the container once it is loaded, destroy(container) clears it.
 * Each step has the several hook names the adapters use; the base calls all of them.
 */
public abstract class BaseNativeAd extends AdViewBase {
    protected View adView;

    protected BaseNativeAd(Context context) {
        super(context);
    }

    /**
     * Does nothing on a platform that cannot show natives here (isSupported / canRender false).
     */
    public void load(View container) {
        // An unsupported platform is reported to the listener as a load failure with code 0, so
        // the caller gets an answer rather than waiting.
        if (!isSupported() || !canRender()) {
            notifyLoadFailed("native ad not supported", 0);
            return;
        }
        loaded = false;
        loadAd(container);
        requestAd(container);
    }

    /**
     * Fills container with the loaded ad. Not loaded yet: nothing happens.
     */
    protected void render(View container, String tag) {
        if (container == null || !isAdReady()) return;
        View view = renderView(context, container, tag);
        // renderView wins, and createAdView is tried only when it returns null; a null from both
        // leaves adView null.
        if (view == null) view = createAdView(context, container, tag);
        adView = view;
        // Only express natives announce the rendered view through onAdPrepared.
        if (view != null && isNativeExpress() && listener != null) {
            listener.onAdPrepared(view);
        }
    }

    protected void renderAd(View container, String tag) {
        render(container, tag);
    }

    protected void bindAd(View container, String tag) {
        render(container, tag);
    }

    public void destroy(View container) {
        clearView(container);
        clearViews(container);
        releaseView(container);
        destroyAdView(container);
        // The rendered view is taken out of the container only when it is a separate view, never
        // the container itself.
        if (container instanceof ViewGroup && adView != null && adView != container) {
            ((ViewGroup) container).removeView(adView);
        }
        adView = null;
        loaded = false;
    }

    protected View renderView(Context context, View container, String tag) {
        return null;
    }

    protected View createAdView(Context context, View container, String tag) {
        return null;
    }

    protected void loadAd(View container) {
    }

    protected void requestAd(View container) {
    }

    protected void clearView(View container) {
    }

    protected void clearViews(View container) {
    }

    protected void releaseView(View container) {
    }

    protected void destroyAdView(View container) {
    }

    protected boolean isAdReady() {
        return loaded;
    }

    protected boolean isSupported() {
        return true;
    }

    protected boolean canRender() {
        return true;
    }

    /**
     * Express natives render through the network and report onAdPrepared.
     */
    protected boolean isNativeExpress() {
        return false;
    }
}
