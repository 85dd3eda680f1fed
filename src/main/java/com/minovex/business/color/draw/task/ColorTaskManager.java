/*
 * The state is split in two: nextId, the chosen picture, lives in the singleton under its monitor,
 * while pendingDraw is a separate static volatile flag. prepareNext fills both from
 * findUnfinishedWork. run takes nextId and clears it in one synchronized step, so only one run
 * opens the page; it then reads the picture's row on a new thread and starts the colouring page
 * from the main thread. run leaves pendingDraw alone; only prepareNext, reset and setPendingDraw
 * change it. isEnabled defaults to true when never set.
 */
package com.minovex.business.color.draw.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.color.util.ColorRegionHelper;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.library.base.AppContextHolder;
import com.minovex.library.base.Prefs;

import java.io.File;

/**
 * The colouring task after a finished picture: the unfinished work the user goes on with. When
 * a finish page is left with "Continue" ({@link #startNext} / {@link #register}), the most
 * recently coloured picture that has progress and is not finished becomes the next draw; it is
 * pending until the main page shows again, which then opens it ({@link #run}). While a next draw
 * is pending the manager is busy: a second finish page just hands back (result 12), and no
 * banner is shown on the colouring page. The button reads "Continue" when such a work exists,
 * else "Next". The task can be switched off (the local data start does) and is then never
 * active.
 */
public class ColorTaskManager {

    static final String KEY_ENABLED = "color_task_enabled";
    /**
     * Must match the colouring activity's fully qualified name, since the page is started by this
     * string alone.
     */
    static final String DRAW_PAGE = "com.minovex.business.color.draw.ColorDrawActivity";

    /**
     * Volatile for the double-checked locking in getInstance, so other threads see a fully built
     * instance.
     */
    private static volatile ColorTaskManager instance;
    private static volatile boolean pendingDraw;

    private String nextId;

    public static ColorTaskManager getInstance() {
        if (instance == null) {
            synchronized (ColorTaskManager.class) {
                if (instance == null) {
                    instance = new ColorTaskManager();
                }
            }
        }
        return instance;
    }

    public static boolean isEnabled() {
        return Prefs.getBoolean(KEY_ENABLED, true);
    }

    public static void setEnabled(boolean enabled) {
        Prefs.putBoolean(KEY_ENABLED, enabled);
        if (!enabled) {
            reset();
        }
    }

    /** A next draw is pending. */
    public static boolean isActive() {
        // Depends on nextId only, not on the pendingDraw flag.
        return isEnabled() && getInstance().isBusy();
    }

    public static boolean hasPendingDraw() {
        return pendingDraw;
    }

    public static void setPendingDraw(boolean pending) {
        pendingDraw = pending;
    }

    /** Forgets the pending draw. */
    public static void reset() {
        pendingDraw = false;
        // Uses the same monitor as the instance's synchronized reads and writes of nextId.
        synchronized (getInstance()) {
            getInstance().nextId = null;
        }
    }

    /** An unfinished work is there to go on with. */
    public boolean isContinueMode() {
        // Scans the work folders on every call.
        return isEnabled() && findUnfinishedWork() != null;
    }

    /** A next draw is already pending, so a finish page only hands back. */
    public synchronized boolean isTaskMode() {
        return nextId != null;
    }

    public boolean isBusy() {
        return isTaskMode();
    }

    /** The finish page is left with "Continue": the next draw is chosen and waits for the main page. */
    public void startNext(Activity finishPage) {
        // The activity is not used; startNext and register do the same thing.
        prepareNext();
    }

    public void register(Activity finishPage) {
        prepareNext();
    }

    private void prepareNext() {
        // When the task is disabled, an earlier pending draw is left as it was.
        if (!isEnabled()) {
            return;
        }
        // The scan reads files and runs outside the lock; only the assignment is locked.
        String id = findUnfinishedWork();
        synchronized (this) {
            nextId = id;
        }
        // When no unfinished work is found, both nextId and the flag are cleared.
        pendingDraw = id != null;
    }

    /**
     * Opens the pending draw's colouring page (its picture's colour and size type are read from
     * the picture database in the background). Nothing happens when none is pending.
     */
    public void run() {
        String id;
        synchronized (this) {
            id = nextId;
            nextId = null;
        }
        // The enabled check comes after the clear, so a draw taken while the task is disabled is
        // dropped, not kept.
        if (id == null || !isEnabled()) {
            return;
        }
        Context context = AppContextHolder.getContext();
        Handler main = new Handler(Looper.getMainLooper());
        // The picture row is read off the main thread; open then runs on the main looper.
        new Thread(() -> {
            ImgEntity entity = ColorRegionHelper.getImgEntity(id);
            main.post(() -> open(context, id, entity));
        }, "ColorTaskManager").start();
    }

    private static void open(Context context, String id, @Nullable ImgEntity entity) {
        Intent intent = new Intent();
        intent.setClassName(context, DRAW_PAGE);
        intent.putExtra("id", id);
        // Without a row only the id is passed, and the page gets no colour or size type extras.
        if (entity != null) {
            intent.putExtra("color_type", entity.getTypeInt());
            intent.putExtra("size_type", entity.getSizeTypeInt());
        }
        // Android requires this flag when starting an activity from the application context, which
        // is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The picture with progress and not finished whose progress changed last, or null. Its work
     * folder is under ArtifactFiles.getWorkRootDir().
     */
    @Nullable
    static String findUnfinishedWork() {
        // null when the root is missing or can't be listed.
        File[] dirs = ArtifactFiles.getWorkRootDir().listFiles(File::isDirectory);
        if (dirs == null) {
            return null;
        }
        String best = null;
        long bestTime = -1;
        for (File dir : dirs) {
            String id = dir.getName();
            File progress = ArtifactFiles.getColorFile(id);
            // A missing progress file also has length 0, so pictures never coloured are skipped,
            // and so are finished ones.
            if (progress.length() == 0 || ColorRegionHelper.isFinished(id)) {
                continue;
            }
            // Strict >: on equal times the first folder in listing order wins. For example, with a
            // unfinished at time 100, b finished at 200 and c unfinished at 150, the result is c.
            if (progress.lastModified() > bestTime) {
                bestTime = progress.lastModified();
                best = id;
            }
        }
        return best;
    }
}
