/*
 * Runs the picture loading task synchronously and records which listener callbacks fire, so the
 * test can check that an id with no downloaded source leads to a download request and not an
 * error. The listener hands the task a fresh fill view and appends each callback's name to a
 * shared buffer. load runs the task on the caller's thread, then drains the main looper so any
 * results posted back to it arrive before the assertion.
 */
package com.minovex.business.color.draw.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.minovex.color.fill.FillColorImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Loading a saved picture for the preview/replay: a missing source asks for a download. */
@RunWith(RobolectricTestRunner.class)
public class ColorImageLoadTaskTest {

    /**
     * Log of listener callbacks in call order, each ending with a semicolon, so one string
     * equality checks both which callbacks fired and that no others did.
     */
    private final StringBuilder calls = new StringBuilder();

    private final ColorImageLoadTask.ColorImageLoadListener listener = new ColorImageLoadTask.ColorImageLoadListener() {
        private final FillColorImageView view = new FillColorImageView(RuntimeEnvironment.getApplication());

        @Override
        public FillColorImageView getFillView() {
            return view;
        }

        @Override
        public void downloadImage() {
            calls.append("download;");
        }

        @Override
        public void onError() {
            calls.append("error;");
        }
    };

    private void load(String id) {
        // Runnable::run as the executor makes the background work run inline on the test thread,
        // and the looper idle that follows delivers whatever the task posted to the main thread.
        new ColorImageLoadTask(listener, id, 1, 1, false).executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void missingSourceAsksForADownload() {
        load("not_downloaded");
        assertEquals("download;", calls.toString());
    }
}
