/*
 * Adds the screen lifecycle to a session: start lets a paused clock run on instead of restarting
 * it, pause stops the clock, and release ends the session so the next start begins fresh.
 */
package com.minovex.analyze;

/**
 * The browsing session of one main screen: it runs while the screen is started, the clock stops
 * while the screen is stopped, and it ends with the screen.
 */
public class AnalyzeSessionLog extends AnalyzeSession {

    public AnalyzeSessionLog() {
        super("main");
    }

    /** Starts the session, or lets the clock of a paused one run on. */
    @Override
    public synchronized void start() {
        // Resuming keeps the same session and its clicked flag, so a click already reported before
        // the screen stopped is not reported again.
        if (isPaused()) {
            resume();
            return;
        }
        super.start();
    }

    public void pause() {
        pauseClock();
    }

    public void release() {
        stop();
    }
}
