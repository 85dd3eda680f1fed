/*
 * Subclasses get the ad hooks only if their own onResume and onPause call super. Resume reports
 * the activity with true after the framework call, and pause reports it with false before it.
 */
package com.minovex.business.ads;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities for the ad layer: it tells the ad SDK which activity is in front,
 * so full-screen ads are shown over it and dropped with it.
 */
public abstract class AdsActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.showAdSdkAd(this, true);
    }

    @Override
    protected void onPause() {
        // Sent before super.onPause, while this activity still counts as the front one.
        AdManager.showAdSdkAd(this, false);
        super.onPause();
    }
}
