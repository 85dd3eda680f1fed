/*
 * Every entry point ends in start. start checks the inputs, cancels the running task of the same
 * kind and hands the bitmap to ShareHelper with a callback that records the task and reports the
 * outcome. The instance methods first read the picture's artwork from disk through loadArtwork,
 * while the static ones take a bitmap from the caller and add the watermark only when asked.
 * saveTask and shareTask are static, so every ImageSaver and every static call share the same two
 * slots, and a new save cancels any earlier save whatever started it. start shows toasts directly,
 * so it needs a thread with a Looper, normally the main thread.
 */
package com.minovex.business.color.draw.hint;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.common.share.ShareHelper;
import com.minovex.library.base.AppContextHolder;
import com.paintitfunny.colorbynumber.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Saves a finished picture to the gallery or shares it, as a PNG (through ShareHelper: the file
 * Pictures/PaintByNumber/share-{tag}.png, registered with the media store; the tag is the
 * picture id, plus the caller's suffix for shares of a quote image). The picture is the bitmap the
 * caller gives, or for the instance methods the picture's finished artwork
 * (ArtifactFiles.getArtifactFile), with the app's watermark at the bottom right when asked. The
 * result is told with a toast in the container's context; the optional {@code done} runs once
 * the file is written or the attempt is given up. One save and one share run at a time;
 * {@link #cancelSave()} / {@link #cancelShare()} stop them.
 */
public class ImageSaver {

    /**
     * Passed to ShareHelper.shareBitmap on the save path only; shares go through shareImage
     * without it.
     */
    static final String TYPE_SAVE = "Save";
    /**
     * Fraction of the bitmap width used both as the watermark text size and as its margin from the
     * right and bottom edges.
     */
    static final float WATERMARK_TEXT_RATIO = 0.035f;

    /**
     * The running task of each kind: set when ShareHelper reports that it started, and cleared
     * when the image is written or the task is cancelled.
     */
    private static AsyncTask<?, ?, ?> saveTask;
    private static AsyncTask<?, ?, ?> shareTask;

    private final Activity activity;

    public ImageSaver(Activity activity) {
        this.activity = activity;
    }

    // ------------------------------------------------------------------ the finished artwork

    /** Saves the picture's finished artwork to the gallery. */
    public void save(View container, String imageId, boolean watermark) {
        // Null covers an empty id, a missing or unreadable file and a failed decode; all show the
        // same failure toast.
        Bitmap bitmap = loadArtwork(imageId, watermark);
        if (bitmap == null) {
            showResult(container, R.string.pbn_toast_share_failed);
            return;
        }
        saveBitmap(activity, container, bitmap, imageId);
    }

    /** Shares the picture's finished artwork. */
    public void share(View container, String imageId, boolean watermark) {
        Bitmap bitmap = loadArtwork(imageId, watermark);
        if (bitmap == null) {
            showResult(container, R.string.pbn_toast_share_failed);
            return;
        }
        // false selects the share path; the tag is the plain picture id here.
        start(activity, container, bitmap, imageId, false, null);
    }

    @Nullable
    static Bitmap loadArtwork(String imageId, boolean watermark) {
        if (TextUtils.isEmpty(imageId)) {
            return null;
        }
        File file = ArtifactFiles.getArtifactFile(imageId);
        if (!file.exists()) {
            return null;
        }
        Bitmap artwork;
        try (InputStream in = new FileInputStream(file)) {
            artwork = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
        // Without a watermark the decoded bitmap is returned as it is; a null decode also leaves
        // here.
        if (artwork == null || !watermark) {
            return artwork;
        }
        // BitmapFactory returns an immutable bitmap unless told otherwise, so the watermark is
        // drawn on a mutable ARGB_8888 copy, and the decoded one is recycled because only the copy
        // is returned.
        Bitmap marked = artwork.copy(Bitmap.Config.ARGB_8888, true);
        artwork.recycle();
        drawWatermark(marked);
        return marked;
    }

    /** The app name at the bottom right, in a translucent dark grey. */
    static void drawWatermark(Bitmap bitmap) {
        // The bitmap must be mutable, since Canvas throws on an immutable one; both callers pass a
        // fresh mutable copy.
        int width = bitmap.getWidth();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x99000000);
        paint.setTextSize(width * WATERMARK_TEXT_RATIO);
        String mark = AppContextHolder.getContext().getString(R.string.app_name);
        Rect bounds = new Rect();
        paint.getTextBounds(mark, 0, mark.length(), bounds);
        // Example: for a bitmap 1000 px wide the text size is 35 px, its right end sits 35 px from
        // the right edge (getTextBounds gives the string's width) and its baseline is 35 px above
        // the bottom.
        float margin = width * WATERMARK_TEXT_RATIO;
        new Canvas(bitmap).drawText(mark, width - bounds.width() - margin, bitmap.getHeight() - margin, paint);
    }

    // ------------------------------------------------------------------ a given bitmap

    public static void saveImage(Activity activity, View container, Bitmap bitmap, String imageId) {
        // saveImage, the four-argument saveBitmap and the four-argument save all make this same
        // call.
        start(activity, container, bitmap, imageId, true, null);
    }

    public static void shareImage(Activity activity, View container, Bitmap bitmap, String imageId, String suffix) {
        // The suffix is appended to the id, so for example id "p1" and suffix "_quote" give the
        // tag "p1_quote" and a file name separate from the plain picture's.
        start(activity, container, bitmap, imageId + suffix, false, null);
    }

    public static void saveBitmap(Activity activity, View container, Bitmap bitmap, String imageId) {
        start(activity, container, bitmap, imageId, true, null);
    }

    public static void saveBitmap(Activity activity, View container, Bitmap bitmap, String imageId, String suffix) {
        // Passes false, so this goes through ShareHelper.shareImage with the suffixed tag, the
        // same as shareImage.
        start(activity, container, bitmap, imageId + suffix, false, null);
    }

    public static void save(Activity activity, View container, Bitmap bitmap, String imageId) {
        start(activity, container, bitmap, imageId, true, null);
    }

    public static void save(Activity activity, View container, Bitmap bitmap, String imageId, String suffix) {
        // Also passes false, so the call is the same as shareImage.
        start(activity, container, bitmap, imageId + suffix, false, null);
    }

    /** Saves the bitmap (with the watermark when asked) to the gallery, then runs done. */
    public static void save(Activity activity, View container, Bitmap bitmap, String imageId, boolean watermark,
                            Runnable done) {
        // The watermark goes on a copy, so the caller's bitmap stays unmarked and is not recycled
        // here.
        start(activity, container, watermark ? withWatermark(bitmap) : bitmap, imageId, true, done);
    }

    /** Shares the bitmap (with the watermark when asked), then runs done. */
    public static void share(Activity activity, String imageId, Bitmap bitmap, boolean watermark, Runnable done) {
        // With no container, the toasts use the activity's decor view.
        start(activity, null, watermark ? withWatermark(bitmap) : bitmap, imageId, false, done);
    }

    private static Bitmap withWatermark(Bitmap bitmap) {
        // A null or recycled bitmap is passed through unchanged, so start reports the failure and
        // still runs done.
        if (bitmap == null || bitmap.isRecycled()) {
            return bitmap;
        }
        Bitmap marked = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        drawWatermark(marked);
        return marked;
    }

    public static void cancelSave() {
        if (saveTask != null) {
            // The slot is cleared at once, so the next start or cancel does not act on this task
            // again.
            saveTask.cancel(true);
            saveTask = null;
        }
    }

    public static void cancelShare() {
        if (shareTask != null) {
            shareTask.cancel(true);
            shareTask = null;
        }
    }

    private static void start(Activity activity, @Nullable View container, Bitmap bitmap, String tag, boolean save,
                              @Nullable Runnable done) {
        // Without an activity no toast is shown, since there is no view to show it in. done still
        // runs, so the caller is never left waiting.
        if (activity == null || bitmap == null || bitmap.isRecycled()) {
            if (activity != null) {
                showResult(container != null ? container : activity.getWindow().getDecorView(), R.string.pbn_toast_share_failed);
            }
            if (done != null) {
                done.run();
            }
            return;
        }
        if (save) {
            // Starting a new save first cancels the save in flight, so at most one task of each
            // kind runs.
            cancelSave();
        } else {
            cancelShare();
        }
        View feedback = container != null ? container : activity.getWindow().getDecorView();
        ShareHelper.ShareCallback callback = new ShareHelper.ShareCallback() {
            // abandoned means ShareHelper started no task (the permission path), so no toast is
            // shown; reported makes onImageSaved act only once.
            private boolean abandoned;
            private boolean reported;

            @Override
            public void onTaskStarted(AsyncTask task) {
                if (task == null) {
                    // the storage permission is asked first; nothing is written this time
                    abandoned = true;
                }
                if (save) {
                    // In the abandoned case the slot stays null, so cancelSave then has nothing to
                    // cancel.
                    saveTask = task;
                } else {
                    shareTask = task;
                }
            }

            @Override
            public void onImageSaved(Uri uri) {
                if (save) {
                    saveTask = null;
                } else {
                    shareTask = null;
                }
                // Only the first report counts, so done never runs twice for one start.
                if (reported) {
                    return;
                }
                reported = true;
                if (!abandoned) {
                    // A null uri means the write failed. A successful share shows no toast here;
                    // only saves confirm with one.
                    if (uri == null) {
                        showResult(feedback, R.string.pbn_toast_share_failed);
                    } else if (save) {
                        showResult(feedback, R.string.pbn_toast_image_saved);
                    }
                }
                if (done != null) {
                    done.run();
                }
            }

            @Override
            public void onShareFinished(boolean success, @Nullable Exception exception) {
            }
        };
        if (save) {
            ShareHelper.shareBitmap(activity, tag, TYPE_SAVE, "", bitmap, callback);
        } else {
            ShareHelper.shareImage(activity, tag, bitmap, callback);
        }
    }

    private static void showResult(View view, int resId) {
        // The instance save and share pass their container as given, so a null one just skips the
        // toast.
        if (view == null) {
            return;
        }
        Toast.makeText(view.getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
