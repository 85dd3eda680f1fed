/*
 * Wraps one Runnable on a Handler with a fixed delay and tracks whether it is idle, scheduled or
 * paused, so callers can cancel, pause and later resume it.
 */
package com.minovex.business.color.draw;

import android.os.Handler;

public class DelayedTask {

    private final Handler handler;
    private final Runnable task;
    private final long delayMillis;
    private int state; // 0: idle, 1: scheduled, 2: paused.

    public DelayedTask(Handler handler, Runnable task, long delayMillis) {
        this.handler = handler;
        this.task = task;
        this.delayMillis = delayMillis;
        state = 0;
    }

    public int getState() {
        return state;
    }

    /**
     * Calling this again while scheduled restarts the full delay, instead of queueing a second
     * run.
     */
    public void schedule() {
        if (state == 1) {
            handler.removeCallbacks(task);
        }
        handler.postDelayed(task, delayMillis);
        state = 1;
    }

    public void cancel() {
        handler.removeCallbacks(task);
        state = 0;
    }

    public void pause() {
        handler.removeCallbacks(task);
        state = 2;
    }

    /**
     * This only has an effect from the paused state. It reposts the full delay, not the time that
     * was left when pause was called.
     */
    public void resume() {
        if (state == 2) {
            handler.postDelayed(task, delayMillis);
            state = 1;
        }
    }

}
