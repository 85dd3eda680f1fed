/*
 * Puts a splash on/off check ahead of the native load checks. Through onShown it also records that
 * the splash has been shown and counts the impression.
 */
package com.minovex.adsdk.adsdk_lib.impl.adapter;

import android.content.Context;
import android.view.View;

/**
 * A network's splash ad, shown in a container view of the splash screen.
 */
public abstract class BaseSplashAd extends BaseNativeAd {
    private boolean shownOnce;

    protected BaseSplashAd(Context context) {
        super(context);
    }

    @Override
    public void load(View container) {
        if (!isSplashEnabled()) {
            notifyLoadFailed("splash disabled", 0);
            return;
        }
        super.load(container);
    }

    protected boolean isSplashEnabled() {
        return true;
    }

    protected void onShown() {
        // Nothing in this class resets the flag, so wasShown stays true after the first onShown.
        shownOnce = true;
        notifyImpression();
    }

    public boolean wasShown() {
        return shownOnce;
    }
}
