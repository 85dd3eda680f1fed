/*
 * Robolectric tests of ColorImageLoadTask's outcomes. A listener appends the name of each callback
 * it receives to calls. Tasks run on a direct executor, so doInBackground runs on the thread that
 * executes them, and idling the main looper delivers the result. The second test holds the
 * background work inside getFillView with two latches so release() can be called while it runs.
 */
package com.minovex.business.color.draw.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.minovex.color.fill.FillColorImageView;
import com.minovex.library.base.BitmapHolder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Loading a saved picture for the preview/replay: a missing source asks for a download. */
@RunWith(RobolectricTestRunner.class)
public class ColorImageLoadTaskTest {

    /**
     * Each callback appends its name and a ';', so both which callbacks fired and how often can be
     * asserted as one string.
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
        // Runnable::run as the executor runs doInBackground right here; the looper is then idled
        // to run onPostExecute.
        new ColorImageLoadTask(listener, id, 1, 1, false).executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void missingSourceAsksForADownload() {
        // An id with no files: the outline decode yields no bitmap and the outline file does not
        // exist, so sourceMissing is set and downloadImage fires rather than onError.
        load("not_downloaded");
        assertEquals("download;", calls.toString());
    }

    /** The page closes while the decode runs: the handed-over bitmap is given back only after it. */
    @Test
    public void releaseDuringTheDecodeKeepsTheBitmapUntilItEnds() throws Exception {
        CountDownLatch decoding = new CountDownLatch(1);
        CountDownLatch closed = new CountDownLatch(1);
        ColorImageLoadTask.ColorImageLoadListener slowPage = new ColorImageLoadTask.ColorImageLoadListener() {
            @Override
            public FillColorImageView getFillView() {
                // Tells the test the background work has started, then waits up to 5 s for the
                // test to call release().
                decoding.countDown();
                try {
                    closed.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                return listener.getFillView();
            }
        };
        BitmapHolder origin = new BitmapHolder(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        ColorImageLoadTask task = new ColorImageLoadTask(slowPage, "not_downloaded", 1, 1, false);
        task.setBitmaps(origin, null, null);
        // On its own thread, so the test thread stays free to call release() while doInBackground
        // waits.
        Thread decode = new Thread(() -> task.executeOnExecutor(Runnable::run));
        decode.start();
        assertTrue(decoding.await(5, TimeUnit.SECONDS));

        // The task has not finished, so release() only marks it released and cancels it; the hold
        // on origin is kept.
        task.release();
        assertNotNull("still held while the decode runs", origin.getBitmap());
        closed.countDown();
        decode.join(5000);
        // Runs the completion posted to the main looper; onCancelled sees released and gives back
        // the holds, which the next assertion expects to leave the holder without a bitmap.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("given back once it ended", origin.getBitmap());
    }
}
