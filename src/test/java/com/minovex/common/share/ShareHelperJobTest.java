/*
 * Calls ShareHelper.shareImage with a 32 x 32 blue bitmap and a tag, then checks the PNG written
 * as share-<tag>.png under Pictures/PaintByNumber and the intent started from the activity. The
 * granted test polls, because the file and the intent appear only after the call returns. The
 * refused test needs a single looper idle before it reads the latest dialog. Each test uses its
 * own tag, so a file written by one cannot satisfy the other.
 */
package com.minovex.common.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Sharing a picture (what ImageSaver.share and ArtifactRecorder.shareArtifact call): the
 * bitmap becomes a PNG in the public Pictures folder and an ACTION_SEND to any app carries it;
 * without storage permission the user is asked first and nothing is written.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareHelperJobTest {

    /**
     * A fresh activity per test, because JUnit creates a new instance of the class for each test
     * method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static File sharedFile(String tag) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PaintByNumber");
        return new File(dir, "share-" + tag + ".png");
    }

    private static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        return bitmap;
    }

    @Test
    public void sharedPictureIsWrittenAndOfferedToOtherApps() throws Exception {
        // Read and write storage permissions are granted on the application shadow; without them
        // shareImage takes the path of the other test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        ShareHelper.shareImage(activity, "s1", picture(), null);
        Intent send = null;
        // Up to 300 rounds of 10 ms, each running pending main-looper work and taking the next
        // started intent, stopping as soon as one appears.
        for (int i = 0; i < 300 && send == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            send = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(10);
        }

        assertTrue(sharedFile("s1").length() > 0);
        assertNotNull(send);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The written file is offered to the other app as EXTRA_STREAM.
        assertNotNull((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void withoutStoragePermissionTheUserIsAskedAndNothingIsWritten() {
        ShareHelper.shareImage(activity, "s2", picture(), null);
        shadowOf(Looper.getMainLooper()).idle();

        // The request for permission is shown as a dialog and read back through ShadowDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(sharedFile("s2").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
