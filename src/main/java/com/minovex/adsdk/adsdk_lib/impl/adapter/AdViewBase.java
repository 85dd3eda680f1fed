/*
 * Base of the network adapters: subclasses call a notify method when their network reports an
 * event, and each one forwards it to the listener if one is set. The load notifies also update the
 * loaded flag that isLoaded returns. Several notify names lead to the same listener call, so
 * adapters can use whichever fits.
 */
package com.minovex.adsdk.adsdk_lib.impl.adapter;

import android.content.Context;

import com.minovex.adsdk.adsdk_lib.adplatform.toutiao.FailureInfo;

/**
 * What banner, native and splash adapters share: the context, the ad unit id, the listener and the
 * notify calls that forward a network's events to it.
 */
public abstract class AdViewBase {
    protected final Context context;
    protected String adUnitId = "";
    protected AdEventListener listener;
    /**
     * Set by notifyLoaded and cleared by notifyLoadFailed, which every failure notify goes
     * through.
     */
    protected boolean loaded;

    protected AdViewBase(Context context) {
        this.context = context;
    }

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    protected void notifyLoaded() {
        // Set before the listener call, so a listener asking isLoaded inside onAdLoaded already
        // sees true.
        loaded = true;
        if (listener != null) listener.onAdLoaded();
    }

    protected void notifyLoadFailed(String message, int code) {
        loaded = false;
        if (listener != null) listener.onAdLoadFailed(message, code);
    }

    protected void notifyFailed(String message, int code) {
        notifyLoadFailed(message, code);
    }

    protected void notifyError(FailureInfo info) {
        // Takes the message and code from FailureInfo and reports them as a load failure.
        notifyLoadFailed(info.message, info.code);
    }

    protected void notifyOpened() {
        if (listener != null) listener.onAdOpened();
    }

    protected void notifyLeftApplication() {
        if (listener != null) listener.onAdLeftApplication();
    }

    protected void notifyClosed() {
        if (listener != null) listener.onAdClosed();
    }

    protected void notifyImpression() {
        if (listener != null) listener.onAdImpression();
    }

    protected void notifyDisplayed() {
        if (listener != null) listener.onAdDisplayed();
    }

    protected void notifyClicked() {
        if (listener != null) listener.onAdClicked();
    }

    protected void notifyClick() {
        notifyClicked();
    }

    /**
     * A fullscreen/expanded view of the ad was opened or closed.
     */
    protected void notifyAdViewEvent() {
        notifyOpened();
    }

    protected void notifyExpanded() {
        notifyOpened();
    }

    /**
     * Counts a click for the app's own click report (the listener has been told already).
     */
    protected void reportClick() {
        // Only counts; it calls no listener method.
        clickCount++;
    }

    protected int clickCount;

    public int getClickCount() {
        return clickCount;
    }
}
