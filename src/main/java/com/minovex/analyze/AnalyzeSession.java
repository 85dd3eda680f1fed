/*
 * Measures, per session, how long the user browses before opening a first picture, on a monotonic
 * clock that can be paused. start stamps the clock and clears the click flag. The first
 * onArtworkClicked reports the elapsed time and later clicks are dropped; onAppBackground reports
 * a session that had no click and then ends it. All state is guarded by the object's own monitor,
 * and each event is handed to PbnAnalyze only after that lock is released.
 */
package com.minovex.analyze;

import android.os.SystemClock;

/**
 * Time from the start of a browsing session to the first picture the user opens.
 * <p>
 * {@link #start()} begins a session; the first {@link #record(String)} (or
 * {@link #onArtworkClicked(String)}) in it sends "session_first_click" with the picture and the
 * time it took; later clicks of the same session are not reported. {@link #reset()} begins a new
 * session of a running one (after a coloring page opened). When the app goes to the background
 * before any click, "session_no_click" reports how long the session lasted and it ends.
 * <p>
 * {@link #getInstance()} is the app-wide session; MainActivity keeps its own
 * {@link AnalyzeSessionLog}.
 */
public class AnalyzeSession {

    static final String EVENT_FIRST_CLICK = "session_first_click";
    static final String EVENT_NO_CLICK = "session_no_click";

    /**
     * Created lazily in getInstance under the class lock, so every caller shares the one "app"
     * session.
     */
    private static AnalyzeSession instance;

    private final String kind;
    /**
     * -1 means no session is running; isRunning, reset and both event handlers test this sign
     * before doing anything.
     */
    private long startTime = -1;
    /**
     * -1 while the clock runs; otherwise the moment pauseClock stopped it, which resume turns into
     * paused time.
     */
    private long pausedAt = -1;
    /**
     * Sum of the closed pauses of the current session, subtracted by elapsed(); start and stop set
     * it back to zero.
     */
    private long pausedTotal;
    private boolean clicked;

    protected AnalyzeSession(String kind) {
        this.kind = kind;
    }

    public static synchronized AnalyzeSession getInstance() {
        if (instance == null) {
            instance = new AnalyzeSession("app");
        }
        return instance;
    }

    public synchronized void start() {
        startTime = now();
        pausedAt = -1;
        pausedTotal = 0;
        clicked = false;
    }

    public synchronized boolean isRunning() {
        return startTime >= 0;
    }

    /** Begins a new session if one is running. */
    public synchronized void reset() {
        if (startTime >= 0) {
            start();
        }
    }

    public void record(String picId) {
        onArtworkClicked(picId);
    }

    public void onArtworkClicked(String picId) {
        long elapsed;
        synchronized (this) {
            // Without a running session, or after the first click, nothing is sent, so repeated
            // taps report only once per session.
            if (startTime < 0 || clicked) {
                return;
            }
            clicked = true;
            // Taken inside the lock together with setting clicked, so two racing clicks cannot
            // both read a time and both report.
            elapsed = elapsed();
        }
        PbnAnalyze.event(EVENT_FIRST_CLICK, "kind", kind, "pic_id", picId, "elapsed_ms", elapsed);
    }

    public void onAppBackground() {
        long elapsed;
        synchronized (this) {
            if (startTime < 0) {
                return;
            }
            boolean hadClick = clicked;
            elapsed = elapsed();
            // The session ends even when it had a click, so a later reset does nothing until start
            // is called again.
            stop();
            if (hadClick) {
                return;
            }
        }
        PbnAnalyze.event(EVENT_NO_CLICK, "kind", kind, "elapsed_ms", elapsed);
    }

    /** Stops the clock until the next {@link #resume()}. */
    protected synchronized void pauseClock() {
        if (startTime >= 0 && pausedAt < 0) {
            pausedAt = now();
        }
    }

    protected synchronized void resume() {
        if (pausedAt >= 0) {
            pausedTotal += now() - pausedAt;
            pausedAt = -1;
        }
    }

    protected synchronized boolean isPaused() {
        return pausedAt >= 0;
    }

    /** Ends the session without reporting. */
    protected synchronized void stop() {
        startTime = -1;
        pausedAt = -1;
        pausedTotal = 0;
    }

    private long elapsed() {
        // While paused, the open pause is cut off by ending at pausedAt. Example: start at 1000,
        // paused from 3000 to 5000 (pausedTotal 2000), click at 8000 gives 8000 - 1000 - 2000 =
        // 5000 ms.
        long end = pausedAt >= 0 ? pausedAt : now();
        return end - startTime - pausedTotal;
    }

    private static long now() {
        // elapsedRealtime counts from boot, including deep sleep, and does not jump when the wall
        // clock is changed, so differences between readings stay valid.
        return SystemClock.elapsedRealtime();
    }
}
