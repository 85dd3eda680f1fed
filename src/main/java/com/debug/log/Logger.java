/*
 * Static logging facade. Each public method passes a logcat level, a tag and the message parts to
 * write. write replaces a null tag with TAG, joins the parts with message, and prints one entry
 * through Log.println. The one-argument forms always use TAG. d, log and dump are DEBUG aliases, i
 * is INFO, and e and logError are ERROR.
 */
package com.debug.log;

import android.util.Log;

/**
 * The app's logger: every call takes a tag and any number of message parts, which are joined with
 * spaces and written to logcat at the call's level. A call with one argument logs it under the
 * default tag.
 */
public final class Logger {

    /**
     * Default tag, used by every single-argument method and whenever a caller passes a null tag.
     */
    public static final String TAG = "PBN";

    private Logger() {
    }

    public static void verbose(String msg) {
        write(Log.VERBOSE, TAG, msg);
    }

    public static void verbose(String tag, Object... msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void debug(String msg) {
        write(Log.DEBUG, TAG, msg);
    }

    public static void debug(String tag, Object... msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void d(String msg) {
        write(Log.DEBUG, TAG, msg);
    }

    public static void d(String tag, Object... msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void log(String msg) {
        write(Log.DEBUG, TAG, msg);
    }

    public static void log(String tag, Object... msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void dump(String msg) {
        write(Log.DEBUG, TAG, msg);
    }

    public static void info(String msg) {
        write(Log.INFO, TAG, msg);
    }

    public static void info(String tag, Object... msg) {
        write(Log.INFO, tag, msg);
    }

    public static void i(String tag, Object... msg) {
        write(Log.INFO, tag, msg);
    }

    public static void warn(String tag, Object... msg) {
        write(Log.WARN, tag, msg);
    }

    public static void error(String tag, Object... msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void e(String tag, Object... msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void logError(String msg) {
        write(Log.ERROR, TAG, msg);
    }

    /** Joins the parts with spaces; a Throwable part adds its stack trace. */
    static String message(Object... msg) {
        StringBuilder sb = new StringBuilder();
        // Example: message("load", 3, null) gives "load 3 null", because appending a null Object
        // writes the text "null".
        for (Object part : msg) {
            // The separator goes only before a part that follows text already in the builder, so
            // the result never starts with a space.
            if (sb.length() > 0) {
                sb.append(' ');
            }
            if (part instanceof Throwable) {
                sb.append(Log.getStackTraceString((Throwable) part));
            } else if (part instanceof long[]) {
                sb.append(java.util.Arrays.toString((long[]) part));
            } else {
                sb.append(part);
            }
        }
        return sb.toString();
    }

    private static void write(int priority, String tag, Object... msg) {
        Log.println(priority, tag == null ? TAG : tag, message(msg));
    }
}
