/*
 * Static pass-through that hands each tag and message unchanged to Logger: info to INFO, warn to
 * WARN, and log to DEBUG.
 */
package com.debug.log;

/**
 * Debug-only messages of the library and finish screens, written through {@link Logger}.
 */
public final class DebugLog {

    private DebugLog() {
    }

    public static void info(String tag, String msg) {
        Logger.info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Logger.warn(tag, msg);
    }

    public static void log(String tag, String msg) {
        Logger.log(tag, msg);
    }
}
