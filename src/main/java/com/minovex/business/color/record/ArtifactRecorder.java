/*
 * Sits between the My Works actions and the stored files. Each action either hands the artifact
 * png to ShareHelper or ColorDrawActivity, or first calls record to clear the work. record deletes
 * the files on the caller's thread and queues the database delete on the AsyncTask pool, so it
 * returns before the entry is gone.
 */
package com.minovex.business.color.record;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.debug.log.Logger;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.cloud.user.CloudUserHelper;
import com.minovex.common.share.ShareHelper;
import com.minovex.data.repository.DataRepository;

import java.io.File;

/**
 * What the user does with a saved work. {@link #record(String, boolean)} takes back the work of a
 * picture: its progress, the coloured artifact and the finished mark are deleted and the picture
 * leaves My Works, so it opens uncoloured again. Restart and delete are built on it; share and
 * download hand the coloured artifact to the system; continue reopens the colouring page.
 */
public class ArtifactRecorder {
    /** The request code the colouring page is opened with from here. */
    public static final int REQUEST_COLOR = 0x3A8;

    private final Activity activity;

    public ArtifactRecorder(Activity activity) {
        this.activity = activity;
    }

    /** The files that hold the work of a picture (not the picture itself). */
    static File[] workFiles(String id, boolean usePdf) {
        // The pdf png entry is null for non-pdf pictures, and record skips nulls.
        return new File[]{
                ArtifactFiles.getColorFile(id),
                ArtifactFiles.getArtifactFile(id),
                ArtifactFiles.getFinishedFile(id),
                ArtifactFiles.getArtifactGifFile(id),
                // a pdf picture is drawn from its rendered png, which holds the colours filled
                usePdf ? ArtifactFiles.getPdfPngFile(id) : null,
        };
    }

    /** Deletes the work of the picture and its My Works entry. */
    public void record(String id, boolean usePdf) {
        for (File file : workFiles(id, usePdf)) {
            // A missing file is no error; a failed delete is logged and the loop goes on, so one
            // stuck file does not keep the others.
            if (file != null && file.exists() && !file.delete()) {
                Logger.warn("ArtifactRecorder", "could not delete " + file);
            }
        }
        // The database work goes to a background thread, so the caller's thread is not held by it.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> deleteEntry(id));
    }

    private static void deleteEntry(String id) {
        try {
            // A runtime failure of the delete is logged and dropped; the files are already gone by
            // then.
            DataRepository.getInstance().getDatabase().myWorkDao().deleteById(id);
        } catch (RuntimeException e) {
            Logger.warn("ArtifactRecorder", "delete work entry failed " + e.getMessage());
        }
    }

    /** Opens the share sheet for the coloured picture. */
    public void shareArtifact(Activity from, String id) {
        Bitmap bitmap = decodeArtifact(id);
        if (bitmap != null) {
            ShareHelper.shareImage(from, id, bitmap, null);
        }
    }

    /** Saves the coloured picture to the gallery. */
    public void downloadArtifact(String id) {
        Bitmap bitmap = decodeArtifact(id);
        if (bitmap != null) {
            // a type no share target answers to: the picture is only saved to the gallery
            ShareHelper.shareBitmap(activity, id, "Save", "", bitmap, null);
        }
    }

    /** Reopens the colouring page where the work stopped. */
    public void continueArtifact(String id, int source) {
        ColorDrawActivity.launch(activity, id, REQUEST_COLOR);
    }

    /** Starts the picture again from nothing. */
    public void restartArtifact(String id, int source) {
        // Deletes first, pdf png included, so the page opens on no progress.
        record(id, true);
        ColorDrawActivity.launch(activity, id, REQUEST_COLOR);
    }

    /** Deletes the work and tells the pages that show works. */
    public void deleteArtifact(String id, boolean isDaily) {
        record(id, true);
        // Sent right after the files go; the database entry is removed on the pool thread in its
        // own time.
        CloudUserHelper.broadcastDataDeleted();
    }

    private static Bitmap decodeArtifact(String id) {
        File file = ArtifactFiles.getArtifactFile(id);
        // Null when the file is missing or BitmapFactory cannot decode it; share and download then
        // do nothing.
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }
}
