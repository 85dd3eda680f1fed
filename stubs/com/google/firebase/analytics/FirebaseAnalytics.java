// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which is not served
// here. It sends nothing anywhere: it keeps what it is given (events, user properties, the
// collection switch and the current screen) so that tests can read it back.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private final List<Event> events = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();
    private boolean collectionEnabled = true;
    private String currentScreen;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        // Every name is kept as given; the real logEvent checks names and parameter limits and
        // drops events that break them.
        events.add(new Event(name, params == null ? new Bundle() : new Bundle(params), collectionEnabled));
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        // Events logged while this is off are still stored, marked not collected; the real SDK
        // does not collect them.
        collectionEnabled = enabled;
    }

    public synchronized void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    public synchronized void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        currentScreen = screenName;
    }

    // ---- read-back for tests ----

    public synchronized List<Event> getLoggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    public synchronized void clearLoggedEvents() {
        events.clear();
    }

    public synchronized boolean isAnalyticsCollectionEnabled() {
        return collectionEnabled;
    }

    public synchronized String getUserProperty(String name) {
        return userProperties.get(name);
    }

    public synchronized String getCurrentScreen() {
        return currentScreen;
    }

    /** One logEvent call: the name, a copy of the params, and whether collection was on then. */
    public static final class Event {
        public final String name;
        public final Bundle params;
        public final boolean collected;

        Event(String name, Bundle params, boolean collected) {
            this.name = name;
            this.params = params;
            this.collected = collected;
        }
    }
}
