/*
 * Single-callback interface; foreground is true when the activity has come to the front.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import android.app.Activity;

/**
 * Told when an activity showing a placement's ad comes to the front or leaves it.
 */
public interface AdGroupSetListener {
    void onActivityStateChanged(Activity activity, boolean foreground);
}
