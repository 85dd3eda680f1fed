package com.minovex.business.main;

import com.minovex.business.ads.AdSdkConfig;

public class MainFeatureGate {


    /**
     * Always returns true.
     */
    public static boolean isFeatureEnabled() {
        return true;
    }

    /**
     * Returns AdSdkConfig's test-mode flag.
     */
    public static boolean isAdsReady() {
        return AdSdkConfig.isTestMode();
    }

    public static void logEvent(String tag) {
    }


}
