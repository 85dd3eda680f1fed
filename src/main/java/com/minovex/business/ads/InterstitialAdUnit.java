/*
 * Adds a query-only check to InterstitialAd2: showIfNotLimited never shows an ad, it only tells
 * whether one could be shown now.
 */
package com.minovex.business.ads;

/**
 * The interstitial of a placement as a unit the colouring flow asks before it offers one.
 */
public class InterstitialAdUnit extends InterstitialAd2 {

    /**
     * An InterstitialListener whose close event is onDismiss.
     */
    public interface InterAdCallback extends InterstitialListener {
        default void onDismiss() {
        }

        @Override
        default void onDismissed() {
            onDismiss();
        }
    }

    public InterstitialAdUnit(String adId) {
        super(adId);
    }

    /**
     * True when an ad is ready and the InterstitialLimiter interval has passed. With request set, a
     * placement that has no ad and no request running starts a load, even while limited.
     */
    public boolean showIfNotLimited(boolean request) {
        // The readiness call runs before the limiter check, so a requested load still starts while
        // limited.
        boolean ready = AdGroupHelper.canShowAdAndRequest(adId, request);
        return ready && !InterstitialLimiter.getInstance().isLimited();
    }
}
