/*
 * A callback records each init result in order. The first test checks that an empty key and a null
 * context fail, that a real key succeeds, and that the applog folder is created under the files
 * directory. The second logs a plain line and a report-marked event, forces a flush and reads both
 * log files back.
 */
package com.minovex.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * init tells the app whether the log could be set up (the app stops crash reporting on failure);
 * flushed entries land in app.log, and entries marked as reports also in reports.log.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLogTest {

    /**
     * Results are kept in call order, so a single string comparison checks both how many callbacks
     * ran and their order.
     */
    private final List<String> results = new ArrayList<>();

    private final AppLog.Callback callback = new AppLog.Callback() {
        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onFailure() {
            results.add("failure");
        }
    };

    @Test
    public void initFailsWithoutKeyAndSucceedsWithOne() {
        Context context = RuntimeEnvironment.getApplication();
        // An empty key, and on the next line a null context, each report failure through the
        // callback instead of throwing.
        AppLog.init(context, "", callback);
        AppLog.init(null, "key", callback);
        AppLog.init(context, "key", callback);
        assertEquals("[failure, failure, success]", results.toString());
        assertTrue(new File(context.getFilesDir(), "applog").isDirectory());
    }

    @Test
    public void flushWritesEntriesAndReports() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppLog.init(context, "key", callback);
        AppLog.log("plain line");
        // The last argument, true, marks the event as a report, so it is written to reports.log as
        // well as app.log.
        AppLog.logEvent("parse badge fail", false, true);
        // The file reads below expect flushNow to have written both files by the time it returns.
        AppLog.flushNow();

        File dir = new File(context.getFilesDir(), "applog");
        String log = new String(Files.readAllBytes(new File(dir, "app.log").toPath()),
                Charset.forName("UTF-8"));
        String reports = new String(Files.readAllBytes(new File(dir, "reports.log").toPath()),
                Charset.forName("UTF-8"));
        // In app.log each entry carries a type prefix: LOG for plain lines and EVENT for events.
        assertTrue(log.contains("LOG plain line"));
        assertTrue(log.contains("EVENT parse badge fail"));
        assertTrue(reports.contains("parse badge fail"));
        // Entries that are not marked as reports never reach reports.log.
        assertFalse(reports.contains("plain line"));
    }
}
