/*
 * All deep-link kinds share the one "deeplink_open" event, told apart by its "type" parameter.
 */
package com.minovex.analyze;

/**
 * Deep links the app was opened with: which kind and the id they carry.
 */
public final class DeeplinkTracker {

    private DeeplinkTracker() {
    }

    public static void trackBonus(Object bonusId) {
        track("bonus", bonusId);
    }

    public static void trackColoring(Object picId) {
        track("coloring", picId);
    }

    public static void trackHints(Object hintsId) {
        track("hints", hintsId);
    }

    /**
     * A numeric id is sent as a long and anything else as clipped text; a null id leaves out the
     * "id" parameter.
     */
    private static void track(String type, Object id) {
        PbnAnalyze.event("deeplink_open", "type", type, "id", id);
    }
}
