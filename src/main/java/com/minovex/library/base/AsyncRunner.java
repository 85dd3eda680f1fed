/*
 * A single-thread pool with an unbounded queue runs the jobs in the order they were submitted. Its
 * thread exits after 30 s idle, and a new one is created for the next job.
 */
package com.minovex.library.base;

import com.debug.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs small background jobs (prefs updates, storage trimming) one after another on a single
 * background thread, so they never run on the caller's thread and keep their order. A job that
 * throws is logged and does not stop later jobs.
 */
public final class AsyncRunner {

    private static final ExecutorService EXECUTOR = new ThreadPoolExecutor(1, 1,
            30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), runnable -> {
                Thread thread = new Thread(runnable, "AsyncRunner");
                // A daemon thread, so pending jobs never keep the process's JVM from exiting.
                thread.setDaemon(true);
                return thread;
            });

    static {
        ((ThreadPoolExecutor) EXECUTOR).allowCoreThreadTimeOut(true);
    }

    private AsyncRunner() {
    }

    public static void execute(Runnable job) {
        EXECUTOR.execute(() -> {
            try {
                job.run();
            } catch (Throwable t) {
                // Catching Throwable logs the failure under this tag instead of passing it to the
                // thread's uncaught-exception handler.
                Logger.e("AsyncRunner", "job failed", t);
            }
        });
    }
}
