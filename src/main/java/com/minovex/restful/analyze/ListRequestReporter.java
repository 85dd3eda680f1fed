/*
 * Logs each finished list request id through one shared instance; string concatenation turns a
 * null id into "null".
 */
package com.minovex.restful.analyze;

import com.debug.log.Logger;

/**
 * Records the end of a category-list request session (by its request id) in the app log.
 */
public class ListRequestReporter {
    private static final ListRequestReporter INSTANCE = new ListRequestReporter();

    public static ListRequestReporter getInstance() {
        return INSTANCE;
    }

    public void report(Object requestId) {
        Logger.info("ListRequestReporter", "list request " + requestId);
    }
}
