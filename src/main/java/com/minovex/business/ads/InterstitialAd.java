/*
 * Shows an interstitial through the shared group helpers. showInterstitial builds a listener,
 * wires the caller's show and close callbacks, and tries to show at once. If nothing is ready, the
 * helper re-requests, and the group-load callback shows the ad once it loads, unless one is
 * already on screen. After a close, the caller's close callback runs and a fresh request starts if
 * the previous one has finished.
 */
package com.minovex.business.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.ADManager;
import com.minovex.adsdk.adsdk_lib.notify.ADType;
import com.minovex.adsdk.adsdk_lib.notify.IADGroupSet;

public class InterstitialAd extends BaseAdListener {
    public InterstitialAd(ADManager adSdk, String adId) {
        super(adId);
        // Uses ad type 1 (Banner) for this listener.
        setAdType(ADType.Banner.ordinal());
    }

    @Override
    public boolean showAdInGroup(Activity activity, ViewGroup superView) {
        // Always passes isBanner true, so the ad goes into superView when one is given and onto
        // the activity otherwise.
        return AdGroupHelper.showAdGroup(activity, adId, superView, true);
    }

    public static boolean showInterstitial(final Activity activity,
                                           final ViewGroup superView,
                                           final String adId,
                                           String pageName,
                                           Callback2<String> show,
                                           Callback2<String> closeCallback) {
        final InterstitialAd ad = new InterstitialAd(null, adId);
        ad.onShowCallback = show;
        ad.onClosedCallback = closeCallback;

        // Raw Callback2 with a cast, because onGroupLoadCallback receives the group id as an
        // Object.
        ad.onGroupLoadCallback = new Callback2() {
            @Override
            public void action(Object p) {
                handleGroupLoad((String) p);
            }

            public void handleGroupLoad(String groupId) {
                if (!ad.isAdShowing()) {
                    ad.showAdInGroup(activity, superView);
                }
            }
        };

        // Replaces the close callback assigned just above, but calls closeCallback itself first,
        // so the caller still sees the close before the re-request.
        ad.onClosedCallback = new Callback2() {
            @Override
            public void action(Object p) {
                handleClosed((String) p);
            }

            public void handleClosed(String adGroupId) {
                if (closeCallback != null) {
                    closeCallback.action(adGroupId);
                }
                IADGroupSet adGroup = AdGroupHelper.getAdGroupSet(adId);
                if (adGroup != null) {
                    if (adGroup.IsRequestFinish()) {
                        adGroup.StartRequest();
                    }
                }
            }
        };
        // checkRequest is true, so a failed attempt starts a new request, and a later load
        // triggers the group-load callback.
        return ad.tryShowAd(activity, superView, true);
    }

    public static void closeInterstitial(String adId) {
        AdGroupHelper.closeAd(adId);
    }
}
