/*
 * Saves pictures with Robolectric's native graphics and shadowed external storage, then reads each
 * written file back to check its format, size, pixels and the toast shown. Storage permissions are
 * granted before the activity and container are built. The static save takes a ready bitmap; the
 * instance save reads the id's artifact file and can add a watermark. Saving completes
 * asynchronously, so waitFor alternately drains the main looper and sleeps until a done flag or a
 * toast appears. savedFile rebuilds the share-<id>.png path under public Pictures that the saver
 * writes to.
 */
package com.minovex.business.color.draw.hint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;

import com.minovex.business.color.files.ArtifactFiles;
import com.paintitfunny.colorbynumber.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** Saving the finished picture writes it to the gallery folder as a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSaverTest {

    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() {
        // Granted first so the saver's writes to public external storage are permitted in the
        // shadowed app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
    }

    private static File savedFile(String tag) {
        // Mirrors the path the saver writes to; if the saver's folder or file name changes, these
        // tests look in the wrong place and fail on exists().
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PaintByNumber");
        return new File(dir, "share-" + tag + ".png");
    }

    /**
     * Decodes through the caller's options so outMimeType can be read afterwards;
     * try-with-resources closes the stream even if decoding throws.
     */
    private static Bitmap decode(File file, BitmapFactory.Options options) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * Polls up to 300 times with a 10 ms sleep, about 3 seconds, draining the main looper each
     * round so work posted from other threads runs; on timeout it returns silently and the
     * caller's assertions fail.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * White bitmap with a red top-left quarter: for 64 by 48 that covers x 0 to 31 and y 0 to 23,
     * so (5,5) is red and (60,40) is white.
     */
    private static Bitmap picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < height / 2; y++) {
            for (int x = 0; x < width / 2; x++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        return bitmap;
    }

    @Test
    public void finishedPictureIsSavedAsPng() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // The last argument is the completion callback, which sets the flag that waitFor polls.
        ImageSaver.save(activity, container, picture(64, 48), "p001", false, () -> done.set(true));

        waitFor(done::get);

        assertTrue(done.get());
        File file = savedFile("p001");
        assertTrue(file.exists());
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap back = decode(file, options);
        assertEquals("image/png", options.outMimeType);
        assertEquals(64, back.getWidth());
        assertEquals(48, back.getHeight());
        // PNG is lossless, so exact colour equality holds after the round trip.
        assertEquals(Color.RED, back.getPixel(5, 5));
        assertEquals(Color.WHITE, back.getPixel(60, 40));
        assertEquals(activity.getString(R.string.pbn_toast_image_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedArtworkCarriesTheWatermark() throws Exception {
        Bitmap artwork = picture(400, 400);
        // Writes a 400 by 400 picture as the id's artifact file, because the instance save reads
        // the picture from there instead of taking a bitmap.
        try (FileOutputStream out = new FileOutputStream(ArtifactFiles.getArtifactFile("p9"))) {
            artwork.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        new ImageSaver(activity).save(container, "p9", true);
        // No callback in this form, so the appearance of a toast is the sign that saving has
        // ended.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        File file = savedFile("p9");
        assertTrue(file.exists());
        Bitmap back = decode(file, new BitmapFactory.Options());
        assertNotNull(back);
        boolean marked = false;
        // Scans x 200 to 399 and y 300 to 399, which is all white in the source picture, so any
        // non-white pixel there must come from the watermark drawn when the flag is true.
        for (int y = 300; y < 400 && !marked; y++) {
            for (int x = 200; x < 400; x++) {
                if (back.getPixel(x, y) != Color.WHITE) {
                    marked = true;
                    break;
                }
            }
        }
        assertTrue("watermark drawn at the bottom right", marked);
        // The top-left corner is still red, so the watermark does not cover the whole image.
        assertEquals(Color.RED, back.getPixel(5, 5));
    }

    @Test
    public void pictureWithoutArtworkIsNotSaved() {
        // No artifact file exists for this id, so the saver writes nothing and shows the failure
        // toast.
        new ImageSaver(activity).save(container, "never_coloured", false);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(savedFile("never_coloured").exists());
        assertEquals(activity.getString(R.string.pbn_toast_share_failed), ShadowToast.getTextOfLatestToast());
        // Also checks that the latest toast is not the success message.
        assertNotEquals(activity.getString(R.string.pbn_toast_image_saved), ShadowToast.getTextOfLatestToast());
    }
}
