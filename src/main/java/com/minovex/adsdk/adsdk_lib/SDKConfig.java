/*
 * Process-wide static settings for the ad SDK, made up of an ads-enabled flag read by
 * ADManager.initialize and a test-mode flag. Platform enabling and per-platform values are
 * forwarded to ADConfigUtils and PlatformIdResolver. It also keeps lookup tables for layout ids
 * and platform adapters, keyed by concatenated strings.
 */
package com.minovex.adsdk.adsdk_lib;

import androidx.annotation.LayoutRes;

import com.minovex.adsdk.adsdk_lib.impl.AdConfig;
import com.minovex.adsdk.adsdk_lib.impl.PlatformIdResolver;
import com.minovex.adsdk.adsdk_lib.impl.adapter.AdPlatformAdapter;
import com.minovex.adsdk.adsdk_lib.notify.ADConfigUtils;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;

import java.util.HashMap;
import java.util.Map;

public class SDKConfig {
    public static Boolean adEnabled = true;
    public static Boolean testMode = false;

    public static Boolean isAdEnabled() {
        return adEnabled;
    }

    public static void setAdEnabled(Boolean enabled) {
        SDKConfig.adEnabled = enabled;
    }

    public static void enableADPlatform(ADPlatform platform, boolean enabled) {
        ADConfigUtils.EnableADPlatform(platform, enabled);
    }

    public static void setTestMode(boolean testMode){
        SDKConfig.testMode = testMode;
    }

    public static Boolean isTestMode(){
        return SDKConfig.testMode;
    }

    public static String getPlacements() {
        return AdConfig.getString("placements");
    }

    public static void setPlatformConfig(ADPlatform platform, String key, String value){
        PlatformIdResolver.put(platform, key, value);
    }

    @LayoutRes
    public static int getLayoutIdForPlatform(String key, ADPlatform platform){
        // Forms the lookup key by appending the platform's string form to the given key, the
        // format getLayoutId expects.
        String nativeKey = key + platform;

        return SDKConfig.getLayoutId(nativeKey);
    }


    private static Map<String, Integer> layoutIds = new HashMap<>(0);
    @LayoutRes
    public static int getLayoutId(String key){
        Integer id = layoutIds.get(key);
        // Returns -1 when no layout is registered under the key, since a missing map entry comes
        // back as null.
        if(id == null){
            return -1;
        }
        return id;
    }


    private static Map<String, AdPlatformAdapter> platformAdapters=  new HashMap<>();

    public static AdPlatformAdapter getPlatformAdapter(ADPlatform platform, String placement){
        // The key is the platform's string form followed by the placement; the method returns null
        // when nothing is stored under it.
        String key = platform + placement;
        return platformAdapters.get(key);
    }

    public static String getVersion(){
        return "2.7.2";
    }

}
