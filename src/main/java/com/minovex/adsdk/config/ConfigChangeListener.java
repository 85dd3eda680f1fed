/*
 * Declares the callback that receives a new ad config as JSON text together with its source.
 */
package com.minovex.adsdk.config;

/**
 * Receives each ad config text AdConfigLoader gets; fromLocal tells a file/asset copy from a
 * remote one.
 */
public interface ConfigChangeListener {
    void change(boolean fromLocal, String json);
}
