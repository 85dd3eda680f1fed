/*
 * Records colouring activity in this process: a shared flag for a filled region, and one app-log
 * line per opened picture, built either from the picture's entity or from an id plus story text.
 */
package com.minovex.business.color.draw;

import android.text.TextUtils;

import com.minovex.data.db.entities.ImgEntity;
import com.minovex.log.AppLog;

/**
 * What this process did on the colouring side: {@link #drawn} is set once a region was filled
 * (the exit prompt is then not shown), and each open is written to the app log
 * (the trail a crash report carries), with the picture's story title when it has one.
 */
public class DrawStatistics {

    /** A region was filled on the colouring page in this process. */
    public static volatile boolean drawn;

    /**
     * No instances; every member is static.
     */
    private DrawStatistics() {
    }

    /** A picture of a daily list was opened for colouring. */
    public static void recordOpen(ImgEntity entity) {
        // Delegates, so an open from a daily list logs the same line as any other open.
        onOpenArtwork(entity);
    }

    /** A picture of a list was opened for colouring. */
    public static void onOpenArtwork(ImgEntity entity) {
        if (entity == null) {
            return;
        }
        // Logs id, type and size type; the word music is appended only when the entity has a
        // background music value.
        AppLog.log("[draw] open " + entity.getId() + " type=" + entity.getType() + " size=" + entity.getSizeType()
                + (TextUtils.isEmpty(entity.getBgMusic()) ? "" : " music"));
    }

    /** A picture was opened for colouring through ColorDrawLauncher; title and description of its story. */
    public static void logOpen(String id, String bgTitle, String bgDescription) {
        StringBuilder sb = new StringBuilder("[draw] open ").append(id);
        if (!TextUtils.isEmpty(bgTitle)) {
            sb.append(" story=\"").append(bgTitle).append('"');
        }
        if (!TextUtils.isEmpty(bgDescription)) {
            // Only the description's length is logged, never its text.
            sb.append(" (").append(bgDescription.length()).append(" chars)");
        }
        AppLog.log(sb.toString());
    }
}
