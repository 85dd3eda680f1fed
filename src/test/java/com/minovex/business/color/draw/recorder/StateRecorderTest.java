/*
 * Checks the recorder that keeps the selected number and colour for the current picture, written
 * after a delay through a main-looper handler. setUp sets the current image id to p001 before
 * creating the recorder, because recordings are keyed by that id. settle advances the shadowed
 * clock past WRITE_DELAY_MS so the pending write runs. getRecorded returns a two-element array of
 * number and colour, or null when nothing is kept for the id.
 */
package com.minovex.business.color.draw.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.minovex.business.current.CurrentImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The colour being filled with is kept per picture until that colour is done. */
@RunWith(RobolectricTestRunner.class)
public class StateRecorderTest {

    private Context context;
    private StateRecorder recorder;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        CurrentImage.getInstance().setImageId("p001");
        // Delayed writes go through this main-looper handler, so the test controls their timing
        // through the shadowed looper.
        recorder = StateRecorder.create(new RelativeLayout(context), null,
                new Handler(Looper.getMainLooper()));
    }

    private static void settle() {
        // The 50 ms margin past the write delay makes sure the delayed write is due when the
        // looper idles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StateRecorder.WRITE_DELAY_MS + 50));
    }

    @Test
    public void selectionIsKeptForThePicture() {
        recorder.record(2, 0xFF43A047);
        settle();
        assertArrayEquals(new int[]{2, 0xFF43A047}, StateRecorder.getRecorded(context, "p001"));
        assertNull(StateRecorder.getRecorded(context, "p002"));
    }

    @Test
    public void finishedColourLeavesNothingToRestore() {
        recorder.record(2, 0xFF43A047);
        // false leaves the recording in place, and the later true call clears it so nothing is
        // restored.
        recorder.onBlockDone(false);
        settle();
        assertArrayEquals(new int[]{2, 0xFF43A047}, StateRecorder.getRecorded(context, "p001"));
        recorder.onBlockDone(true);
        settle();
        assertNull(StateRecorder.getRecorded(context, "p001"));
    }

    @Test
    public void releaseWritesThePendingSelectionAtOnce() {
        recorder.record(1, 0xFFE53935);
        // release writes the pending selection without waiting for the delay, and records made
        // after it are no longer stored, as the last assertion shows.
        recorder.release();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[]{1, 0xFFE53935}, StateRecorder.getRecorded(context, "p001"));
        recorder.record(3, 0xFF1E88E5);
        settle();
        assertArrayEquals(new int[]{1, 0xFFE53935}, StateRecorder.getRecorded(context, "p001"));
    }
}
