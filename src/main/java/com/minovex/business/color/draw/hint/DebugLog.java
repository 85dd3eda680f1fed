package com.minovex.business.color.draw.hint;

/**
 * Package-wide logger whose output is discarded; calls have no effect.
 */
public class DebugLog {
    // Logging is disabled; this is a no-op.
    public static void log(String msg) {
    }
}
