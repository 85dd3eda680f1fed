/*
 * Drives one network banner view through its life: setAdUnitId creates the view and wires its
 * listeners. load, show, hide, pause, resume and destroy each run a fixed sequence of no-op hooks
 * that subclasses override. The view lives in adView until destroy, and the shown flag ties hide
 * to an earlier show.
 */
package com.minovex.adsdk.adsdk_lib.impl.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A network's banner view. The unit id set through setAdUnitId (or init / initAd / initView)
 * creates the view; load() loads it, show() puts it into a container, destroy() drops it.
 * Networks override the hooks they need: each step has the several names the adapters use, and
 * the base calls all of them (the unused ones do nothing).
 */
public abstract class BannerAdBase extends AdViewBase {
    protected final AdAdapterConfig adapterConfig;
    protected View adView;
    private boolean shown;

    protected BannerAdBase(Context context, AdAdapterConfig adapterConfig) {
        super(context);
        this.adapterConfig = adapterConfig;
    }

    protected void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        // A second call replaces adView with a new view; listeners are attached only when the
        // network returned one.
        adView = createView(context, adUnitId, adapterConfig);
        if (adView != null) {
            attachListener(adView);
            setListeners(adView);
        }
    }

    protected void init(String adUnitId) {
        setAdUnitId(adUnitId);
    }

    protected void initAd(String adUnitId) {
        setAdUnitId(adUnitId);
    }

    protected void initView(String adUnitId) {
        setAdUnitId(adUnitId);
    }

    public View getView() {
        return adView;
    }

    public void load() {
        // Cleared first, so isLoaded stays false until the network reports this load through
        // notifyLoaded.
        loaded = false;
        loadAd(adView);
        loadBanner(adView);
        startRender(adView);
    }

    /**
     * Puts the loaded banner into parent (replacing what it held) and renders it. activity may be
     * null.
     */
    public void show(Activity activity, ViewGroup parent) {
        if (adView == null || parent == null) return;
        // A view still held by another container is taken out first, since a view can have only
        // one parent.
        if (adView.getParent() instanceof ViewGroup && adView.getParent() != parent) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // When adView already sits in parent, the parent's other children are kept and nothing is
        // re-added; otherwise parent is emptied before the banner goes in.
        if (adView.getParent() == null) {
            parent.removeAllViews();
            parent.addView(adView);
        }
        parent.setVisibility(View.VISIBLE);
        shown = true;
        // The hooks run in the order attach, shown, render, after the view is in place and the
        // container is visible.
        onViewAttached(adView);
        onShown(adView);
        renderAd(adView);
    }

    public void hide() {
        // Without a preceding show nothing happens, so calling hide twice runs the hooks once; the
        // parent's visibility is left as it is.
        if (adView == null || !shown) return;
        shown = false;
        onHidden(adView);
        onViewDetached(adView);
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }

    public void pause() {
        // Before setAdUnitId has made a view, these hooks receive null.
        pauseAd(adView);
        pause(adView);
    }

    public void resume() {
        resumeAd(adView);
        resume(adView);
    }

    public void destroy() {
        // Hiding first runs onHidden and onViewDetached before the destroy hooks; a second destroy
        // finds adView null and runs no hooks.
        hide();
        if (adView != null) {
            destroyAd(adView);
            destroyView(adView);
            destroyBanner(adView);
            releaseView(adView);
            clearView(adView);
            destroy(adView);
        }
        adView = null;
        loaded = false;
    }

    /** Creates the network's view; createView by default asks createAdView. */
    protected View createView(Context context, String adUnitId, AdAdapterConfig adapterConfig) {
        return createAdView(context, adUnitId, adapterConfig);
    }

    protected View createAdView(Context context, String adUnitId, AdAdapterConfig adapterConfig) {
        return null;
    }

    protected void attachListener(View view) {
    }

    protected void setListeners(View view) {
    }

    protected void loadAd(View view) {
    }

    protected void loadBanner(View view) {
    }

    protected void startRender(View view) {
    }

    protected void renderAd(View view) {
    }

    protected void onShown(View view) {
    }

    protected void onHidden(View view) {
    }

    protected void onViewAttached(View view) {
    }

    protected void onViewDetached(View view) {
    }

    protected void pauseAd(View view) {
    }

    protected void pause(View view) {
    }

    protected void resumeAd(View view) {
    }

    protected void resume(View view) {
    }

    protected void destroyAd(View view) {
    }

    protected void destroyView(View view) {
    }

    protected void destroyBanner(View view) {
    }

    protected void releaseView(View view) {
    }

    protected void clearView(View view) {
    }

    protected void destroy(View view) {
    }

    /**
     * Express banners render themselves after load.
     */
    protected boolean isExpressMode() {
        return false;
    }

    protected void onAdClicked(View view) {
        notifyClicked();
    }
}
