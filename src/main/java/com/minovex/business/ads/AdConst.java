/*
 * Holds the fixed placement ids and maps an ADType ordinal back to its name.
 */
package com.minovex.business.ads;

import com.minovex.adsdk.adsdk_lib.notify.ADType;

/**
 * Placement ids and ad type names of the app's ads.
 */
public class AdConst {
    public static final String bannerAdId = "banner01";
    public static final String interstitialAdId = "inter01";
    /** The rewarded placement of hints and unlocks. */
    public static String rewardAdId = "reward01";

    /**
     * Name of an int ad type (an ADType ordinal); "Unknown" out of range.
     */
    public static String getTypeName(int adType) {
        ADType[] types = ADType.values();
        // Bounds are checked before indexing, so -1 or any value at or above
        // ADType.values().length gives Unknown instead of an exception.
        return adType >= 0 && adType < types.length ? types[adType].name() : "Unknown";
    }
}
