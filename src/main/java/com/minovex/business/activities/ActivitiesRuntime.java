/*
 * Plain static fields with no locking, read and written directly by the pack screens; as static
 * state they are lost when the process ends. reset puts every field back to its start value,
 * curLevelIndex to -1 and the rest to null, false or 0, so a field added here must also be cleared
 * there.
 */
package com.minovex.business.activities;

/**
 * State of the activity (event) pack the user is in, shared by its screens, the colouring and
 * finish pages and the jigsaw pages while the pack is open. reset() clears it when a pack is
 * left.
 */
public final class ActivitiesRuntime {
    public static String activitiesId;
    public static String summary;
    public static String topBG;
    public static String bottomBG;
    public static String labelPic;
    /** The label drawn on finished pieces. */
    public static String finishLabel;
    public static boolean started;
    public static int cardSize;
    /** Index of the level being played, -1 when none. */
    public static int curLevelIndex = -1;
    public static boolean allLevelsFinished;
    /** The finish page goes on to the summary page instead of back. */
    public static boolean pendingSummary;
    public static boolean showSummaryOnBack;
    public static boolean showFinishLabel;

    private ActivitiesRuntime() {
    }

    public static void reset() {
        activitiesId = null;
        summary = null;
        topBG = null;
        bottomBG = null;
        labelPic = null;
        finishLabel = null;
        started = false;
        cardSize = 0;
        curLevelIndex = -1;
        allLevelsFinished = false;
        pendingSummary = false;
        showSummaryOnBack = false;
        showFinishLabel = false;
    }
}
