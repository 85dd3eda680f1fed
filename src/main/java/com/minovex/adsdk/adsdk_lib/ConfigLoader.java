/*
 * Adapts AdConfigLoader's ConfigChangeListener callbacks to this package's ConfigListener. It
 * forwards the from-local flag and the JSON text unchanged.
 */
package com.minovex.adsdk.adsdk_lib;

import com.minovex.adsdk.config.AdConfigLoader;
import com.minovex.adsdk.config.ConfigChangeListener;

/**
 * Passes each config text the AdConfigLoader gets on to a ConfigListener.
 */
class ConfigLoader {
    interface ConfigListener {
        void onConfigResult(boolean isLocal, String config);
    }

    private final AdConfigLoader adConfigLoader;

    ConfigLoader(AdConfigLoader adConfigLoader) {
        this.adConfigLoader = adConfigLoader;
    }

    void addListener(final ConfigListener listener) {
        // Every call registers a fresh wrapper object, with no check against listeners added by
        // earlier calls.
        adConfigLoader.addListener(new ConfigChangeListener() {
            @Override
            public void change(boolean fromLocal, String json) {
                listener.onConfigResult(fromLocal, json);
            }
        });
    }
}
