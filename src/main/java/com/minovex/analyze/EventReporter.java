/*
 * Both outcomes share the "bonus_hints" event and differ only in the "result" parameter, which
 * tells a collect from a failed load.
 */
package com.minovex.analyze;

/**
 * The result of collecting the hints of a bonus (Facebook hints dialog).
 */
public final class EventReporter {

    private EventReporter() {
    }

    public static void reportHintsCollected(String picId) {
        PbnAnalyze.event("bonus_hints", "pic_id", picId, "result", "collected");
    }

    public static void reportHintsLoadFailed(String picId) {
        PbnAnalyze.event("bonus_hints", "pic_id", picId, "result", "load_failed");
    }
}
