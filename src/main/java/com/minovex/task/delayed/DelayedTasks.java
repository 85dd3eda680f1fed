/*
 * Singleton queue of Runnable jobs: any thread may call add, and run drains the queue in insertion
 * order on whichever thread calls it. The list is the only shared state, and the instance's
 * monitor guards it.
 */
package com.minovex.task.delayed;

import com.debug.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Startup work that can wait until the main screen is up: jobs are queued with add and run, in
 * order and once each, when the main screen calls run a few seconds after it opened. A job added
 * after that runs on the next run call.
 */
public final class DelayedTasks {

    private static final DelayedTasks INSTANCE = new DelayedTasks();

    private final List<Runnable> tasks = new ArrayList<>();

    private DelayedTasks() {
    }

    public static DelayedTasks getInstance() {
        return INSTANCE;
    }

    public synchronized void add(Runnable task) {
        tasks.add(task);
    }

    /**
     * Runs and clears the queued jobs on the calling thread. A job that throws is logged and the
     * rest still run.
     */
    public void run() {
        List<Runnable> pending;
        synchronized (this) {
            // Copying and clearing under the lock lets the jobs run outside it. A job that calls
            // add then neither blocks nor changes the list being iterated, and the job it adds
            // waits for the next run.
            pending = new ArrayList<>(tasks);
            tasks.clear();
        }
        for (Runnable task : pending) {
            try {
                task.run();
            } catch (RuntimeException e) {
                Logger.e("DelayedTasks", "task failed", e);
            }
        }
    }
}
