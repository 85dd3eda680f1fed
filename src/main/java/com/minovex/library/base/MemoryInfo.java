/*
 * Formats the process's current memory use as one line for logs; it keeps no state, and each call
 * reads fresh figures.
 */
package com.minovex.library.base;

import android.os.Debug;

import java.util.Locale;

/**
 * Memory figures of the running process, for log lines.
 */
public final class MemoryInfo {

    private static final long MB = 1024 * 1024;

    private MemoryInfo() {
    }

    /**
     * Java heap used and its limit, plus the native heap in use, in MB, e.g.
     * "java 42/256MB, native 18MB".
     */
    public static String getSummary() {
        Runtime runtime = Runtime.getRuntime();
        // Heap in use is the heap the runtime has claimed minus its free part; division by MB
        // truncates, so 1.9 MB prints as 1.
        long used = runtime.totalMemory() - runtime.freeMemory();
        return String.format(Locale.US, "java %d/%dMB, native %dMB",
                used / MB, runtime.maxMemory() / MB, Debug.getNativeHeapAllocatedSize() / MB);
    }
}
