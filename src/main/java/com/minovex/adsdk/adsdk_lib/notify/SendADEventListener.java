/*
 * Declares how the ad SDK hands named events with a Bundle, and user properties, to the app's
 * analytics.
 */
package com.minovex.adsdk.adsdk_lib.notify;

import android.os.Bundle;

/**
 * Bridge from the ad SDK to the app's analytics.
 */
public interface SendADEventListener {
    void sendEvent(String eventName, Bundle bundle);

    void setUserProperties(String key, String value);
}
