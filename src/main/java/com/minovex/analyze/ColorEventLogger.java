/*
 * Turns finish-page actions into PbnAnalyze events, and passes finishes and shares on to the
 * fields of ActionAnalytics.
 */
package com.minovex.analyze;

/**
 * What happens to a finished picture: the finish page shown, saves, shares and video shares,
 * each with the picture id and, for saves and shares, whether the quotes picture was used.
 * The finish and the first share also fire the one-time events of {@link ActionAnalytics}.
 */
public final class ColorEventLogger {

    private ColorEventLogger() {
    }

    /**
     * Sends exactly what logFinish sends, so calling both for one finish counts it twice.
     */
    public static void logFinishShown(String picId) {
        logFinish(picId);
    }

    public static void logFinish(String picId) {
        PbnAnalyze.event("pic_finish", "pic_id", picId);
        // Fired on every finish; whatever limits it to one time lies in ActionAnalytics.
        ActionAnalytics.firstFinishEvent.send();
    }

    public static void logSave(String picId, boolean withQuotes) {
        PbnAnalyze.event("pic_save", "pic_id", picId, "quotes", withQuotes);
    }

    /**
     * The same event as logSave; either name records "pic_save".
     */
    public static void logDownload(String picId, boolean withQuotes) {
        logSave(picId, withQuotes);
    }

    public static void logShare(String picId, boolean withQuotes) {
        PbnAnalyze.event("pic_share_to", "pic_id", picId, "quotes", withQuotes);
        // Plain shares and video shares both feed firstShareEvent.
        ActionAnalytics.firstShareEvent.send();
    }

    public static void logVideoShare(String picId) {
        PbnAnalyze.event("pic_video_share", "pic_id", picId);
        ActionAnalytics.firstShareEvent.send();
    }

    /**
     * The same event as logVideoShare, including the firstShareEvent call.
     */
    public static void logVideoClick(String picId) {
        logVideoShare(picId);
    }
}
