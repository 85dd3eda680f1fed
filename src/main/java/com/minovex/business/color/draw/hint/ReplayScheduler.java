/*
 * Replays a list of fill regions onto a FillColorImageView on a daemon Timer thread, one region
 * every 50 ms. When the queue is empty, the timer is cancelled and onEnd runs once, unless destroy
 * was called first. The queue is a private copy of the given list, polled under lock. destroy
 * marks the scheduler stopped for good, so later start calls do nothing.
 */
package com.minovex.business.color.draw.hint;

import com.debug.log.Logger;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.data.model.region.FillRegion;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

public class ReplayScheduler {
    private final Queue<FillRegion> fillQueue;
    private final FillColorImageView fillView;
    private final Object lock = new Object();
    private Runnable onEnd;
    private Timer timer;
    private boolean started = false;
    private boolean stopped = false;

    public ReplayScheduler(List<FillRegion> regions, FillColorImageView fillView,
                           Runnable onEnd) {
        // A copy, so changes to the caller's list do not affect the replay.
        this.fillQueue = new LinkedList<>(regions);
        this.fillView = fillView;
        this.onEnd = onEnd;
    }


    public void start() {
        Logger.info("ReplayScheduler", "start");
        synchronized (lock) {
            // start does nothing once the replay has finished or destroy has been called.
            if (started || stopped) {
                return;
            }
        }
        // Cancels any earlier timer before a new one is created. The queue is not reset, so a
        // repeated start continues from the next unfilled region.
        stop();
        ReplayTimerTask task = new ReplayTimerTask(fillView, fillQueue, lock, new Runnable() {
            @Override
            public void run() {
                // Cancelling from inside the running task means this tick is the timer's last.
                stop();
                boolean doEndInvoke;
                synchronized (lock) {
                    started = true;
                    doEndInvoke = !stopped;
                }
                // onEnd runs on the Timer thread, not the UI thread, and is skipped after destroy.
                if (doEndInvoke && onEnd != null) {
                    Logger.info("ReplayScheduler", "onEnd");
                    onEnd.run();
                }

            }
        });
        timer = new Timer("ReplayScheduler", true);
        final int perFillDuring = 50;
        // At a fixed 50 ms rate starting at once, 40 regions take about 2 s, plus one more tick
        // that finds the queue empty and ends the replay.
        timer.scheduleAtFixedRate(task, 0, perFillDuring);
    }

    public void stop() {
        Logger.info("ReplayScheduler", "stop");
        synchronized (lock) {
            if (stopped) {
                return;
            }
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void destroy() {
        stop();
        synchronized (lock) {
            // Set only after the timer is cancelled, so stop still runs its cancel on this call.
            stopped = true;
        }
    }

    private static class ReplayTimerTask extends TimerTask {

        final Queue<FillRegion> fillQueue;
        final FillColorImageView fillView;
        final Object lock;
        final Runnable onEnd;

        ReplayTimerTask(FillColorImageView fillView, Queue<FillRegion> fillQueue,
                        Object lock,
                        Runnable onEnd) {
            this.fillQueue = fillQueue;
            this.fillView = fillView;
            this.lock = lock;
            this.onEnd = onEnd;
        }

        public void run() {
            FillRegion region;
            synchronized (lock) {
                region = fillQueue.poll();
            }
            if (region != null) {
                // fillRegion is called from the Timer thread, not the UI thread.
                fillView.fillRegion(region, 0, 0);
            } else {
                onEnd.run();
            }
        }
    }
}
