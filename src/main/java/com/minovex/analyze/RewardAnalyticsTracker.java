/*
 * Times a single rewarded-ad flow. start stores the hint type and an elapsed-realtime stamp,
 * report sends each ad event with the milliseconds since that stamp, and finish sends the total
 * and clears the stamp. report and finish do nothing until start has run. Fields are read and
 * written under the instance lock, and events are sent outside it.
 */
package com.minovex.analyze;

import android.os.SystemClock;

/**
 * One rewarded-ad flow on the coloring page: started for a hint type with the ad event name,
 * the ad's events while it runs, and its end, each with the time since the start.
 */
public class RewardAnalyticsTracker {

    static final String EVENT = "reward_flow";

    /**
     * -1 means no flow is running. start sets it and finish puts it back, so a second finish in a
     * row sends nothing.
     */
    private long startTime = -1;
    private String type;

    public void start(String type, String adEvent) {
        synchronized (this) {
            this.type = type;
            startTime = SystemClock.elapsedRealtime();
        }
        PbnAnalyze.event(EVENT, "step", "start", "type", type, "ad_event", adEvent);
    }

    public void report(String type, String adEvent) {
        long elapsed;
        synchronized (this) {
            if (startTime < 0) {
                return;
            }
            elapsed = SystemClock.elapsedRealtime() - startTime;
        }
        // The type sent is the caller's argument, not the one stored by start.
        PbnAnalyze.event(EVENT, "step", "event", "type", type, "ad_event", adEvent, "elapsed_ms", elapsed);
    }

    public void finish() {
        long elapsed;
        String t;
        synchronized (this) {
            if (startTime < 0) {
                return;
            }
            elapsed = SystemClock.elapsedRealtime() - startTime;
            t = type;
            startTime = -1;
        }
        PbnAnalyze.event(EVENT, "step", "finish", "type", t, "elapsed_ms", elapsed);
    }
}
