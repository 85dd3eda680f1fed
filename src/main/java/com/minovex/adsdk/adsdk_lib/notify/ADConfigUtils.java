/*
 * Translates config strings to ADType and ADPlatform, and keeps a process-wide set of platforms
 * the app has switched off. A platform counts as enabled unless it was disabled, and None never
 * counts as enabled.
 */
package com.minovex.adsdk.adsdk_lib.notify;

import com.minovex.adsdk.adsdk_lib.impl.AdLog;

import java.util.EnumSet;
import java.util.Set;

/**
 * String forms of ad types and platforms as the config writes them, and the platforms switched
 * off by the app.
 */
public class ADConfigUtils {
    /**
     * Starts empty, so every platform except None is enabled. The set is static and
     * unsynchronized, so enabling and disabling should stay on one thread.
     */
    private static final Set<ADPlatform> disabledPlatforms = EnumSet.noneOf(ADPlatform.class);

    public static void EnableADPlatform(ADPlatform platform, boolean enabled) {
        if (enabled) {
            disabledPlatforms.remove(platform);
        } else {
            // Disabling twice, or enabling a platform that was never disabled, changes nothing,
            // since the set holds no duplicates.
            disabledPlatforms.add(platform);
        }
    }

    public static boolean IsADPlatformEnabled(ADPlatform platform) {
        return platform != ADPlatform.None && !disabledPlatforms.contains(platform);
    }

    /**
     * Logs which platforms are switched off, as a check of the setup in debug runs.
     */
    public static void CheckADPlatformValid() {
        for (ADPlatform platform : ADPlatform.values()) {
            if (platform != ADPlatform.None && disabledPlatforms.contains(platform)) {
                AdLog.log("ADPlatform disabled: " + GetADPlatformString(platform));
            }
        }
    }

    /**
     * Case-insensitive; "reward" and "rewardedVideo" both give Reward. Unknown or null gives None.
     */
    public static ADType GetADTypeFromString(String type) {
        if (type == null) return ADType.None;
        // Trimmed and lower-cased before matching, so " Inter " gives Interstitial.
        String t = type.trim().toLowerCase();
        switch (t) {
            case "banner":
                return ADType.Banner;
            case "interstitial":
            case "inter":
                return ADType.Interstitial;
            case "reward":
            case "rewarded":
            case "rewardedvideo":
                return ADType.Reward;
            case "native":
                return ADType.Native;
            default:
                return ADType.None;
        }
    }

    /**
     * Case-insensitive platform name. Unknown or null gives None.
     */
    public static ADPlatform GetADPlatformFromString(String name) {
        if (name == null) return ADPlatform.None;
        for (ADPlatform platform : ADPlatform.values()) {
            // Matches the enum constant name ignoring case, so "applovin" gives AppLovin; "none"
            // matches None itself.
            if (platform.name().equalsIgnoreCase(name.trim())) return platform;
        }
        return ADPlatform.None;
    }

    public static String GetADPlatformString(ADPlatform platform) {
        // Inverse of GetADPlatformFromString: AdMob gives "admob", which parses back to AdMob.
        return platform == null ? "" : platform.name().toLowerCase();
    }
}
