/*
 * Wraps one interstitial placement for a page. showInterstitial checks InterstitialLimiter,
 * creates a fresh instance with the page's listener, and lets the base class try a show. The
 * instance then receives OnAdShow and OnAdClosed from the ad SDK and passes them to the listener
 * and to adCallback. Closing marks the limiter before anything else, so any ad started from the
 * close event already sees the new interval.
 */
package com.minovex.business.ads;

import android.app.Activity;

import com.minovex.App;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;

/**
 * A page's interstitial: shown at once when the placement has an ad ready, and otherwise not shown
 * at all (a load starts for the next time). The page hears of the show and the close through an
 * InterstitialListener.
 */
public class InterstitialAd2 extends InterstitialAd {

    /**
     * The events a page receives. Every method has an empty default, so a page implements the
     * names it uses: onAdShown / onShown on show, onAdClosed / onDismissed on close.
     */
    public interface InterstitialListener {
        /**
         * Each default forwards to the next name, so a page overrides either one; if a page
         * overrides onAdShown, onShown runs only when onAdShown calls it.
         */
        default void onAdShown() {
            onShown();
        }

        default void onShown() {
        }

        default void onAdClosed() {
            onDismissed();
        }

        default void onDismissed() {
        }
    }

    /**
     * An InterstitialListener whose close event is onClosed.
     */
    public interface AdListener extends InterstitialListener {
        default void onClosed() {
        }

        @Override
        default void onDismissed() {
            onClosed();
        }
    }

    /**
     * Called with the ad unit id when the ad closes; may be null.
     */
    public Callback2<String> adCallback = null;
    /**
     * Set only by showInterstitial; when it is null, shows and closes reach only the base class
     * and adCallback.
     */
    private InterstitialListener listener;

    public InterstitialAd2(String adId) {
        super(null, adId);
    }

    /**
     * Shows the placement's ready interstitial over activity and returns true; the listener then
     * hears onAdShown and, when the user closes it, onAdClosed. Returns false (the listener hears
     * nothing) when a full-screen ad was on screen too recently (InterstitialLimiter) or no ad is
     * ready; in the latter case a load starts for the next call.
     */
    public static boolean showInterstitial(Activity activity, String adId, String pageName,
                                           InterstitialListener listener) {
        if (InterstitialLimiter.getInstance().isLimited()) {
            AdLog.log("[adui] interstitial " + adId + " on " + pageName + " limited: a full-screen ad was shown recently");
            return false;
        }
        InterstitialAd2 ad = new InterstitialAd2(adId);
        ad.listener = listener;
        boolean shown = ad.tryShowAd(activity, null, true);
        AdLog.log("[adui] interstitial " + adId + " on " + pageName + (shown ? " shown" : " not ready"));
        return shown;
    }

    /**
     * Hooks this ad to its placement, so that adCallback hears the close, and shows the placement's
     * ad over the top activity unless one is on screen already.
     */
    @Override
    public void registerListener() {
        super.registerListener();
        if (!isAdShowing()) {
            // The top activity comes from the app's lifecycle callbacks, so the ad appears over
            // whatever page is in front.
            showAd(App.getInstance().getLifecycleCallbacks().top());
        }
    }

    /**
     * Unhooks the placement's listener, so a page that is going away is told nothing more.
     */
    public static void destroy(String adId) {
        AdGroupHelper.clearNotify(adId);
    }

    @Override
    public void OnAdShow(String adGroupId) {
        // The base class handles the show first, then the page hears of it.
        super.OnAdShow(adGroupId);
        if (listener != null) {
            listener.onAdShown();
        }
    }

    /**
     * The interval of InterstitialLimiter runs from here.
     */
    @Override
    public void OnAdClosed(String adGroupId) {
        InterstitialLimiter.getInstance().markShown();
        super.OnAdClosed(adGroupId);
        if (listener != null) {
            listener.onAdClosed();
        }
        if (adCallback != null) {
            // Called after the listener, with the ad group id the SDK passed in.
            adCallback.action(adGroupId);
        }
    }
}
