/*
 * Declares one callback that hands a named analytics event and its Bundle to the app.
 */
package com.minovex.adsdk.config;

import android.os.Bundle;

/**
 * Receives the config loader's analytics events (config_update_status).
 */
public interface ConfigEventListener {
    void sendEvent(String eventName, Bundle bundle);
}
