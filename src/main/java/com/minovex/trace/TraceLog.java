/*
 * Static helper that sends drawing-trace messages to Logger.verbose under the fixed tag kept in
 * TAG.
 */
package com.minovex.trace;

import com.debug.log.Logger;

/**
 * Trace lines of the drawing code, logged under the "Trace" tag at verbose level.
 */
public final class TraceLog {

    public static final String TAG = "Trace";

    private TraceLog() {
    }

    public static void log(String msg) {
        Logger.verbose(TAG, msg);
    }
}
