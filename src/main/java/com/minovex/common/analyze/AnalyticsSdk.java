/*
 * Builds a Bundle from the given strings and hands each event to PbnAnalyze.send. Screen changes
 * instead go to Firebase Analytics, deferred through PbnAnalyze.runWhenInitialized.
 */
package com.minovex.common.analyze;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.minovex.analyze.PbnAnalyze;

/**
 * The category/action/label events of the ad SDK and the screen of each resumed activity, sent
 * through {@link PbnAnalyze}'s sink like every other event.
 */
public final class AnalyticsSdk {

    private AnalyticsSdk() {
    }

    /** The event is named after the category; action and label go in as params. */
    public static void logEvent(String category, String action, String label) {
        Bundle b = new Bundle();
        b.putString("action", action);
        b.putString("label", label);
        PbnAnalyze.send(category, b);
    }

    /**
     * Same as logEvent, except that the bundle has no label key at all rather than a null one.
     */
    public static void logEventWithoutLabel(String category, String action) {
        Bundle b = new Bundle();
        b.putString("action", action);
        PbnAnalyze.send(category, b);
    }

    /**
     * Passes the caller's event name and bundle through unchanged.
     */
    public static void logBundleEvent(String event, Bundle params) {
        PbnAnalyze.send(event, params);
    }

    /** The resumed activity becomes the current screen, named by its class. */
    public static void onResume(Activity activity) {
        // The name is read now, not when the deferred task runs.
        final String screen = activity.getClass().getSimpleName();
        PbnAnalyze.runWhenInitialized(() ->
                FirebaseAnalytics.getInstance(activity.getApplicationContext())
                        .setCurrentScreen(activity, screen, null));
    }

    /** The paused activity stops being the current screen. */
    public static void onPause(Activity activity) {
        // Both screen calls get the Firebase instance from the application context; the activity
        // is only passed as the screen owner.
        PbnAnalyze.runWhenInitialized(() ->
                FirebaseAnalytics.getInstance(activity.getApplicationContext())
                        .setCurrentScreen(activity, null, null));
    }
}
