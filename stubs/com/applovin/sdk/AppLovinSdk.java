// Stand-in for the AppLovin SDK (com.applovin:applovin-sdk), which is not served here. It loads no
// real ad: by default every load answers failedToReceiveAd(204, no fill) through the listener the
// caller gave. Tests may set AppLovinSdk.fillAds to get an ad delivered and shown.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    /** Stand-in switch: true makes loads deliver an ad (and shows play it). */
    public static boolean fillAds = false;

    public interface SdkInitializationListener {
    }

    private static AppLovinSdk instance;
    private final AppLovinAdService adService = new AppLovinAdService();

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        // The listener is never called and its interface has no methods, unlike the SDK, which
        // reports finished initialization to it.
        getInstance(context);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return getInstance(context);
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    /** Answers a load: an ad when fillAds is set, else no fill (204). */
    static void answerLoad(AppLovinAdLoadListener listener) {
        if (listener == null) return;
        if (fillAds) {
            listener.adReceived(new AppLovinAd() {
            });
        } else {
            listener.failedToReceiveAd(204);
        }
    }
}
