/*
 * Starts the AdColony SDK for an activity with an app id and zone ids, and registers a listener
 * for its configuration-completed custom message.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.adcolony;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyCustomMessage;
import com.adcolony.sdk.AdColonyCustomMessageListener;

public class AdColonyHelper {

    public static boolean configure(Activity activity, String appId, @NonNull String... zoneIds) {
        // Returns false without configuring when there is no activity; otherwise true, which
        // reflects only that configure was called.
        if (activity == null) {
            return false;
        }
        AdColony.configure(activity, appId, zoneIds);

        AdColony.addCustomMessageListener(new AdColonyCustomMessageListener() {
            @Override
            public void onAdColonyCustomMessage(AdColonyCustomMessage message) {
            }
        }, "AdColony.on_configuration_completed");


        return true;
    }


}
