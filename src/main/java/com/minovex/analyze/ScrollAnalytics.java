/*
 * Tracks list positions. All public position methods funnel into record, which keeps the largest
 * position and lets stop send it once per session. start must come first in each session, since it
 * resets the maximum, and stop returns at once when no session is running. The one-time
 * first-position event is guarded by a flag in Prefs, so it is sent once across restarts, not once
 * per run.
 */
package com.minovex.analyze;

import com.minovex.library.base.Prefs;

/**
 * How far down a list the user goes before opening a picture. Within a session (the library page
 * being shown, start to stop) the deepest position is kept and reported as "scroll_depth" at stop.
 * The very first position of a new user is also reported, once ever, as "first_click_position";
 * {@link #setSent(boolean)} marks that one as done (users updating from old versions).
 */
public final class ScrollAnalytics {

    static final String EVENT_DEPTH = "scroll_depth";
    static final String EVENT_FIRST = "first_click_position";
    private static final String KEY_SENT = "analyze_first_click_position_sent";

    private static boolean running;
    /**
     * -1 means nothing was recorded, and stop then sends no depth event; for example, a session
     * with no clicks reports nothing.
     */
    private static int maxPosition = -1;

    private ScrollAnalytics() {
    }

    public static void setSent(boolean sent) {
        Prefs.putBoolean(KEY_SENT, sent);
    }

    public static boolean isSent() {
        return Prefs.getBoolean(KEY_SENT, false);
    }

    public static synchronized void start() {
        running = true;
        maxPosition = -1;
    }

    public static void stop() {
        int depth;
        synchronized (ScrollAnalytics.class) {
            if (!running) {
                return;
            }
            running = false;
            depth = maxPosition;
            maxPosition = -1;
        }
        if (depth >= 0) {
            PbnAnalyze.event(EVENT_DEPTH, "position", depth);
        }
    }

    /**
     * These five methods are the same call to record, and none of them checks whether a session is
     * running.
     */
    public static void onClickPosition(int position) {
        record(position);
    }

    public static void report(int position) {
        record(position);
    }

    public static void track(int position) {
        record(position);
    }

    public static void recordPosition(int position) {
        record(position);
    }

    public static void logScrollPosition(int position) {
        record(position);
    }

    static void record(int position) {
        // Negative positions are dropped before they can touch the maximum or the one-time event.
        if (position < 0) {
            return;
        }
        // Runs whether or not a session is running; start wipes anything recorded between
        // sessions.
        synchronized (ScrollAnalytics.class) {
            if (position > maxPosition) {
                maxPosition = position;
            }
        }
        // Independent of sessions: the first position ever recorded, including 0, sends the event,
        // then the stored flag stops any further one.
        if (!isSent()) {
            setSent(true);
            PbnAnalyze.event(EVENT_FIRST, "position", position);
        }
    }
}
