/*
 * Collects log entries into bounded queues shared by all calls and writes them to files on one
 * background thread. Every public logging method funnels into add, which logs through Logger,
 * formats a timestamped line, queues it, and calls flush for fatal entries. flush and flushNow
 * take a snapshot of the queues under their lock and hand it to append. append is synchronized on
 * the class, so the background writer and a direct flushNow never write at the same time.
 */
package com.minovex.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.debug.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's event and crash log. Every entry goes to logcat (through Logger) and into an in-memory
 * queue; flush() appends the queue to files/applog/app.log, so the lines leading up to a problem
 * can be read back later. Before init the entries only go to logcat.
 * <p>
 * The two flags of the reporting calls: {@code fatal} writes the entry at error level and flushes
 * at once; {@code report} marks the entry as a report, which is also appended to
 * files/applog/reports.log at the next flush.
 */
public final class AppLog {

    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    static final String TAG = "AppLog";
    static final String LOG_FILE = "app.log";
    static final String REPORT_FILE = "reports.log";
    /** A log file that reaches this size is moved to "app.log.1" before the next write. */
    static final long MAX_FILE_SIZE = 512 * 1024;
    /** Entries beyond this many unflushed ones drop the oldest. */
    static final int MAX_PENDING = 200;

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * One daemon thread runs all background appends in submission order, so batches reach the file
     * in the order they were taken; because it is a daemon, writes still queued when the process
     * exits are lost.
     */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "AppLog");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * pending also serves as the lock for both lists; every line in pendingReports was also added
     * to pending.
     */
    private static final List<String> pending = new ArrayList<>();
    private static final List<String> pendingReports = new ArrayList<>();
    private static volatile File logDir;

    private AppLog() {
    }

    /**
     * Sets up the log directory under the app's files. The key (the app's identity for the report
     * service, passed as stored) must be present. The callback hears onFailure when the context or key is
     * missing or the directory cannot be created, onSuccess otherwise.
     */
    public static void init(Context context, String key, Callback callback) {
        boolean ok = false;
        if (context != null && !TextUtils.isEmpty(key)) {
            File dir = new File(context.getFilesDir(), "applog");
            // An existing directory is accepted as it is; otherwise mkdirs must succeed. Calling
            // init again with a valid context simply sets logDir again.
            if (dir.isDirectory() || dir.mkdirs()) {
                logDir = dir;
                ok = true;
            }
        }
        // The callback runs on the calling thread before init returns.
        if (callback != null) {
            if (ok) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }
    }

    public static boolean isInitialized() {
        return logDir != null;
    }

    public static void log(String msg) {
        add(Log.DEBUG, "LOG", msg, false, false);
    }

    public static void info(String msg) {
        add(Log.INFO, "INFO", msg, false, false);
    }

    public static void debug(String msg) {
        add(Log.DEBUG, "DEBUG", msg, false, false);
    }

    public static void logDebug(String msg) {
        add(Log.DEBUG, "DEBUG", msg, false, false);
    }

    public static void trace(String msg) {
        add(Log.VERBOSE, "TRACE", msg, false, false);
    }

    public static void log(String msg, boolean fatal, boolean report) {
        add(Log.INFO, "LOG", msg, fatal, report);
    }

    public static void logMessage(String msg, boolean fatal, boolean report) {
        add(Log.INFO, "MESSAGE", msg, fatal, report);
    }

    public static void logEvent(String msg, boolean fatal, boolean report) {
        add(Log.INFO, "EVENT", msg, fatal, report);
    }

    public static void logWarning(String msg, boolean fatal, boolean report) {
        add(Log.WARN, "WARN", msg, fatal, report);
    }

    public static void logError(String msg, boolean fatal, boolean report) {
        add(Log.ERROR, "ERROR", msg, fatal, report);
    }

    public static void report(String msg, boolean fatal, boolean report) {
        add(Log.WARN, "REPORT", msg, fatal, report);
    }

    /**
     * Logs the throwable with its stack trace.
     */
    public static void logException(Throwable t, boolean fatal, boolean report) {
        // Log.getStackTraceString gives the message and the full trace as one multi-line string,
        // which becomes a single queued entry; a null throwable gives an empty entry.
        add(Log.ERROR, "EXCEPTION", Log.getStackTraceString(t), fatal, report);
    }

    public static void report(Throwable t, boolean fatal, boolean report) {
        logException(t, fatal, report);
    }

    /**
     * Appends the queued entries to the log files in the background. Does nothing before init.
     */
    public static void flush() {
        final File dir = logDir;
        if (dir == null) {
            return;
        }
        final List<String> lines;
        final List<String> reports;
        // The copy and the clear happen under the same lock that add holds, so an entry added
        // during a flush lands in exactly one batch.
        synchronized (pending) {
            // An empty pending queue means there are no reports either, because every report line
            // is also added to pending.
            if (pending.isEmpty()) {
                return;
            }
            lines = new ArrayList<>(pending);
            reports = new ArrayList<>(pendingReports);
            pending.clear();
            pendingReports.clear();
        }
        WRITER.execute(() -> {
            append(new File(dir, LOG_FILE), lines);
            if (!reports.isEmpty()) {
                append(new File(dir, REPORT_FILE), reports);
            }
        });
    }

    /**
     * Like flush, but writes on the calling thread; for the crash handler, whose process is about
     * to end.
     */
    public static void flushNow() {
        File dir = logDir;
        if (dir == null) {
            return;
        }
        List<String> lines;
        List<String> reports;
        synchronized (pending) {
            // Unlike flush, this takes the snapshot even when the queue is empty; append returns
            // at once for an empty list.
            lines = new ArrayList<>(pending);
            reports = new ArrayList<>(pendingReports);
            pending.clear();
            pendingReports.clear();
        }
        // Writes happen on the caller's thread; if a background append is running, this call waits
        // for the class lock that append holds.
        append(new File(dir, LOG_FILE), lines);
        append(new File(dir, REPORT_FILE), reports);
    }

    static File getLogDir() {
        return logDir;
    }

    private static void add(int priority, String level, String msg, boolean fatal, boolean report) {
        // fatal overrides the given priority, so logcat always gets error level and the file line
        // reads FATAL instead of the level name.
        if (fatal) {
            priority = Log.ERROR;
        }
        switch (priority) {
            case Log.VERBOSE:
                Logger.verbose(TAG, msg);
                break;
            case Log.INFO:
                Logger.info(TAG, msg);
                break;
            case Log.WARN:
                Logger.warn(TAG, msg);
                break;
            case Log.ERROR:
                Logger.error(TAG, msg);
                break;
            default:
                Logger.debug(TAG, msg);
                break;
        }
        if (logDir == null) {
            return;
        }
        // A new formatter is built per entry because SimpleDateFormat is not thread-safe; the
        // month-day stamp carries no year.
        String line = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + (fatal ? "FATAL" : level) + " " + msg;
        synchronized (pending) {
            pending.add(line);
            // At most MAX_PENDING entries are kept, so the 201st drops the first; removing index 0
            // of an ArrayList shifts all the remaining entries.
            if (pending.size() > MAX_PENDING) {
                pending.remove(0);
            }
            if (report) {
                pendingReports.add(line);
                if (pendingReports.size() > MAX_PENDING) {
                    pendingReports.remove(0);
                }
            }
        }
        if (fatal) {
            // A fatal entry is still written asynchronously and reaches disk only once the writer
            // thread runs.
            flush();
        }
    }

    /**
     * Synchronized on the class, so appends from the writer thread and from flushNow never
     * interleave, whether to the same file or across files.
     */
    private static synchronized void append(File file, List<String> lines) {
        if (lines.isEmpty()) {
            return;
        }
        // A file of 512 KB or more is renamed to its name plus ".1", replacing any older copy, so
        // each log keeps at most one previous file. The check runs before writing, so one batch
        // can push the live file past the limit.
        if (file.length() >= MAX_FILE_SIZE) {
            File old = new File(file.getPath() + ".1");
            old.delete();
            file.renameTo(old);
        }
        Writer writer = null;
        try {
            // Opened in append mode, which creates a missing file; lines are written in UTF-8,
            // each ending with a newline.
            writer = new OutputStreamWriter(new FileOutputStream(file, true), UTF8);
            for (String line : lines) {
                writer.write(line);
                writer.write('\n');
            }
            writer.flush();
        } catch (IOException e) {
            // A failed write loses this batch, because its lines were already taken from the
            // queue; the warning goes straight to android.util.Log.
            Log.w(TAG, "cannot write " + file, e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
