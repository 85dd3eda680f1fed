/*
 * Logs each gallery page report through one shared instance, as the report's string form.
 */
package com.minovex.restful.report;

import com.debug.log.Logger;

/**
 * Records the timing report of a gallery page request in the app log.
 */
public class RestfulReporter {
    private static final RestfulReporter INSTANCE = new RestfulReporter();

    public static RestfulReporter getInstance() {
        return INSTANCE;
    }

    public void report(Object report) {
        Logger.info("RestfulReporter", "gallery request " + report);
    }
}
