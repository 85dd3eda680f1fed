/*
 * Keeps one process-wide map of config strings keyed by platform and name. A later put for the
 * same pair overwrites the earlier value, and clear drops every entry for all platforms.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-platform config values (app ids, keys, test device ids), set by the app or by the config.
 */
public class PlatformIdResolver {
    private static final Map<String, String> values = new HashMap<>();

    private static String keyOf(ADPlatform platform, String key) {
        // Joins the platform's string form and the key with a dot, so the same key name under two
        // platforms stays separate.
        return platform + "." + key;
    }

    public static void put(ADPlatform platform, String key, String value) {
        values.put(keyOf(platform, key), value);
    }

    /**
     * Returns null when nothing was set.
     */
    public static String getConfigValue(ADPlatform platform, String key) {
        return values.get(keyOf(platform, key));
    }

    public static void clear() {
        values.clear();
    }
}
