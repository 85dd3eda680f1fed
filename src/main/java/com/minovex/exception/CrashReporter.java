/*
 * Chains one default uncaught-exception handler that logs the crash through AppLog and then calls
 * whatever handler was default before. The static installed field is both the on switch read at
 * crash time and the guard that makes a repeated start() or stop() do nothing. start and stop are
 * synchronized on the class.
 */
package com.minovex.exception;

import com.minovex.log.AppLog;

/**
 * Records uncaught exceptions in AppLog before the process dies. start() puts its handler in
 * front of the current default handler, which still runs afterwards (so the system crash dialog
 * and other reporters keep working); stop() puts the previous handler back.
 */
public final class CrashReporter {

    private static Thread.UncaughtExceptionHandler previous;
    private static Thread.UncaughtExceptionHandler installed;

    private CrashReporter() {
    }

    public static synchronized void start() {
        // Ignored while already started, so back-to-back start() calls add one handler, not two.
        if (installed != null) {
            return;
        }
        // Captured in the lambda, so each handler always forwards to the handler that was default
        // when it was made.
        final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
        previous = next;
        installed = (thread, throwable) -> {
            // After stop() this handler may still sit behind another one: it then only passes on.
            if (installed != null) {
                record(thread, throwable);
            }
            if (next != null) {
                next.uncaughtException(thread, throwable);
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(installed);
    }

    private static void record(Thread thread, Throwable throwable) {
        try {
            AppLog.logError("uncaught exception in thread " + thread.getName(), false, true);
            AppLog.logException(throwable, false, true);
            // Flushed at once, since the process may end as soon as the handlers return.
            AppLog.flushNow();
        } catch (Throwable ignored) {
            // Recording must never hide the original crash.
        }
    }

    /**
     * Restores the handler that was there before start(), unless another one was put in front
     * since; then only this reporter's recording is switched off.
     */
    public static synchronized void stop() {
        if (installed == null) {
            return;
        }
        if (Thread.getDefaultUncaughtExceptionHandler() == installed) {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        installed = null;
        previous = null;
    }
}
