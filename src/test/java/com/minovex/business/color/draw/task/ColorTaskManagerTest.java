/*
 * Exercises the static task manager, which picks the unfinished work that was coloured most
 * recently for continue mode. Each test enables the manager and resets its static state, and
 * tearDown resets it again so later tests start clean. progress saves one filled region for an id
 * and then sets the modified time of its colour file, which is what orders the works. A work that
 * has a finished file is left out even when it is the newest.
 */
package com.minovex.business.color.draw.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.color.util.ColorRegionHelper;
import com.minovex.color.fill.data.model.region.FillRegion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** "Continue" on a finish page goes on with the unfinished work coloured last. */
@RunWith(RobolectricTestRunner.class)
public class ColorTaskManagerTest {

    private Activity page;

    @Before
    public void setUp() {
        // Enabled before the reset so every test starts enabled; the last test switches it off
        // itself.
        ColorTaskManager.setEnabled(true);
        ColorTaskManager.reset();
        page = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        ColorTaskManager.reset();
    }

    private static void progress(String id, long time) {
        ColorRegionHelper.saveRegions(id, Collections.singletonList(new FillRegion(1, 0xFFE53935)));
        // The time is set after saving because saving rewrites the file and would otherwise give
        // it the current time.
        ArtifactFiles.getColorFile(id).setLastModified(time);
    }

    @Test
    public void continueChoosesTheLastColouredUnfinishedWork() throws Exception {
        progress("older", 1_000_000L);
        progress("newer", 2_000_000L);
        // done has the newest time, 3,000,000 ms, but its finished file drops it, leaving newer at
        // 2,000,000 ahead of older at 1,000,000.
        progress("done", 3_000_000L);
        ArtifactFiles.getFinishedFile("done").createNewFile();

        assertTrue(ColorTaskManager.getInstance().isContinueMode());
        // startNext from a page leaves a draw pending and the manager busy and active.
        ColorTaskManager.getInstance().startNext(page);

        assertEquals("newer", ColorTaskManager.findUnfinishedWork());
        assertTrue(ColorTaskManager.hasPendingDraw());
        assertTrue(ColorTaskManager.getInstance().isBusy());
        assertTrue(ColorTaskManager.isActive());
    }

    @Test
    public void withoutUnfinishedWorkNothingIsPending() {
        assertNull(ColorTaskManager.findUnfinishedWork());
        assertFalse(ColorTaskManager.getInstance().isContinueMode());
        // Registering a page when there is no unfinished work schedules nothing and leaves task
        // mode off.
        ColorTaskManager.getInstance().register(page);

        assertFalse(ColorTaskManager.hasPendingDraw());
        assertFalse(ColorTaskManager.getInstance().isTaskMode());
    }

    @Test
    public void switchedOffTaskIsNeverActive() {
        progress("work", 1_000_000L);
        // Switched off after progress exists: continue mode stays off even though an unfinished
        // work is on disk.
        ColorTaskManager.setEnabled(false);
        ColorTaskManager.getInstance().startNext(page);

        assertFalse(ColorTaskManager.hasPendingDraw());
        assertFalse(ColorTaskManager.isActive());
        assertFalse(ColorTaskManager.getInstance().isContinueMode());
    }
}
