/*
 * Static holder of the current ad config JSONObject. Its getters use the opt methods, which return
 * defaults instead of throwing.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import org.json.JSONObject;

/**
 * The ad config in use: its name, version and top-level string values. Set by AdManagerImpl each
 * time a config is applied.
 */
public class AdConfig {
    /**
     * Starts empty, so the getters work before any config is set; setConfig(null) resets it to
     * empty.
     */
    private static JSONObject config = new JSONObject();

    public static void setConfig(JSONObject json) {
        config = json == null ? new JSONObject() : json;
    }

    /**
     * Returns "" for a missing key.
     */
    public static String getString(String key) {
        return config.optString(key, "");
    }

    public static String getConfigName() {
        return config.optString("configName", "");
    }

    /**
     * The version the config file declares; 0 when it declares none.
     */
    public static int getConfigVersion() {
        // optInt also converts a numeric string, so "configVersion": "3" reads as 3.
        return config.optInt("configVersion", 0);
    }

    /**
     * The version of the ad SDK that reads the config.
     */
    public static String getVersion() {
        return com.minovex.adsdk.adsdk_lib.SDKConfig.getVersion();
    }
}
