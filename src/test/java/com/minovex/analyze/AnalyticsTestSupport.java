/*
 * Brings the analytics up in the order App.onCreate uses and lets tests read back logged events by
 * name. startLikeApp writes the "gdpr" flag first, so the upload switch reads that value back,
 * then initializes and returns the service with its log emptied; events filters that log.
 */
package com.minovex.analyze;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.minovex.library.base.BaseInitializer;
import com.minovex.library.base.Prefs;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Start-up as App does it, and reading back what reached the analytics service. */
final class AnalyticsTestSupport {

    private AnalyticsTestSupport() {
    }

    /** The analytics part of App.onCreate: debug off, upload from the stored "gdpr" flag, initialize. */
    static FirebaseAnalytics startLikeApp(boolean storedGdpr) {
        Context app = RuntimeEnvironment.application;
        BaseInitializer.init(app);
        Prefs.putBoolean("gdpr", storedGdpr);

        PbnAnalyze.setDebugMode(false);
        // Reads back the flag written just above, so the false default is never the value used
        // here.
        PbnAnalyze.setUploadEnabled(Prefs.getBoolean("gdpr", false));
        PbnAnalyze.initialize(app);

        FirebaseAnalytics service = FirebaseAnalytics.getInstance(app);
        // Drops whatever start-up or an earlier start logged, so each test's counts begin at zero.
        service.clearLoggedEvents();
        return service;
    }

    static List<FirebaseAnalytics.Event> events(FirebaseAnalytics service, String name) {
        List<FirebaseAnalytics.Event> out = new ArrayList<>();
        for (FirebaseAnalytics.Event e : service.getLoggedEvents()) {
            // Exact, case-sensitive match; matching events keep the order in which they were
            // logged.
            if (e.name.equals(name)) {
                out.add(e);
            }
        }
        return out;
    }
}
