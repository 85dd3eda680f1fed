/*
 * Maps each network callback onto a small set of app-level events through default methods. A
 * listener overrides only what it needs, and every chain ends in a method that does nothing unless
 * overridden.
 */
package com.minovex.adsdk.adsdk_lib.impl.adapter;

import android.view.View;

/**
 * Events of one network ad. The networks' wrappers call the onAd... forms; a listener may
 * implement either those or the short forms (onLoaded, onLoadFailed, onClicked, onOpened,
 * onClosed, onImpression, onLeftApplication), which the onAd... forms pass on to by default.
 */
public interface AdEventListener {
    default void onAdLoaded() {
        onLoaded();
    }

    default void onAdLoadFailed(String message, int code) {
        onLoadFailed(message, code);
    }

    /**
     * An error before the ad could be used; treated as a load failure.
     */
    default void onAdError(String message, int code) {
        // Goes through onAdLoadFailed rather than onLoadFailed, so a listener that overrides
        // onAdLoadFailed sees errors too.
        onAdLoadFailed(message, code);
    }

    default void onAdClicked() {
        onClicked();
    }

    default void onAdDisplayed() {
        // Displayed and impression both land in onImpression, just as onAdStart and onAdOpened
        // both land in onOpened.
        onImpression();
    }

    default void onAdImpression() {
        onImpression();
    }

    default void onAdOpened() {
        onOpened();
    }

    default void onAdStart() {
        onOpened();
    }

    default void onAdClosed() {
        onClosed();
    }

    default void onAdLeftApplication() {
        onLeftApplication();
    }

    /**
     * A native/express ad has rendered into the given view.
     */
    default void onAdPrepared(View adView) {
    }

    default void onLoaded() {
    }

    default void onLoadFailed(String message, int code) {
    }

    default void onClicked() {
    }

    default void onOpened() {
    }

    default void onClosed() {
    }

    default void onImpression() {
    }

    default void onLeftApplication() {
    }
}
