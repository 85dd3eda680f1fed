/*
 * A recorder is bound to one picture id, taken when it is created, and to the page's handler.
 * record, onBlockDone and clear only change the in-memory block and color, then reschedule the
 * single writer runnable. write stores that state as two preference keys, id + "_block" and id +
 * "_color", and removes both when block is -1; getRecorded reads them back statically. release
 * must be called when the page goes away: it cancels the pending post, writes at once and turns
 * every later call into a no-op.
 */
package com.minovex.business.color.draw.recorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.minovex.business.current.CurrentImage;
import com.minovex.color.fill.FillColorImageView;

/**
 * Keeps the colouring page's state that the progress file doesn't: the colour the user was
 * filling with, per picture (the current one, CurrentImage), so reopening the picture can select
 * it again ({@link #getRecorded}). A selection is written shortly after it is made (through the
 * page's handler, so quick changes write once); a colour whose regions are all filled, or a
 * cleared selection, leaves nothing to restore.
 */
public class StateRecorder {

    static final String PREFS = "color_draw_state";
    static final long WRITE_DELAY_MS = 300;

    private final Context context;
    private final Handler handler;
    private final String imageId;
    /**
     * A single runnable instance, so removeCallbacks can cancel the post made earlier.
     */
    private final Runnable writer = this::write;
    /**
     * -1 means there is nothing to restore; write then removes the keys.
     */
    private int block = -1;
    private int color;
    private boolean released;

    private StateRecorder(Context context, Handler handler, String imageId) {
        // The application context, so the recorder holds no reference to the page.
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.imageId = imageId;
    }

    public static StateRecorder create(RelativeLayout container, FillColorImageView fillView, Handler handler) {
        // the fill view shows the picture of the current id; the state is kept under that id
        return new StateRecorder(container.getContext(), handler, CurrentImage.getInstance().getImageId(false));
    }

    /** The colour selected for the picture when it was left, as {block, color}; null when none. */
    @Nullable
    public static int[] getRecorded(Context context, String imageId) {
        if (TextUtils.isEmpty(imageId)) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A missing key reads as -1, the same as a cleared selection.
        int block = prefs.getInt(imageId + "_block", -1);
        if (block < 0) {
            return null;
        }
        // For example, block 2 stored with colour 0xFF3366 gives {2, 0xFF3366}; the colour is read
        // only when a block is stored.
        return new int[]{block, prefs.getInt(imageId + "_color", 0)};
    }

    /** The user selected colour {@code blockNo} ({@code hexColor}). */
    public void record(int blockNo, int hexColor) {
        if (released) {
            return;
        }
        // Three selections within 300 ms give one write, holding the last block and colour.
        block = blockNo;
        color = hexColor;
        scheduleWrite();
    }

    /** A region of the selected colour was filled; {@code blockDone}: it was the colour's last. */
    public void onBlockDone(boolean blockDone) {
        if (released || !blockDone) {
            return;
        }
        // The colour stays in memory but is not written, since write removes both keys when block
        // is below zero.
        block = -1;
        scheduleWrite();
    }

    /** The selection is gone (a new one follows, or none). */
    public void clear() {
        if (released) {
            return;
        }
        block = -1;
        scheduleWrite();
    }

    /** Writes what is pending and stops recording. */
    public void release() {
        if (released) {
            return;
        }
        // The post is cancelled first, so the delayed writer can't run after release; write then
        // runs on the calling thread.
        handler.removeCallbacks(writer);
        write();
        // Set after writing, because write itself does not check the flag.
        released = true;
    }

    private void scheduleWrite() {
        handler.removeCallbacks(writer);
        // Each call moves the write to 300 ms after the latest change.
        handler.postDelayed(writer, WRITE_DELAY_MS);
    }

    private void write() {
        if (TextUtils.isEmpty(imageId)) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (block < 0) {
            editor.remove(imageId + "_block").remove(imageId + "_color");
        } else {
            editor.putInt(imageId + "_block", block).putInt(imageId + "_color", color);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // getRecorded sees the new value right away.
        editor.apply();
    }
}
