/*
 * Follows a holder's reference count up and then down. The bitmap must stay alive through two
 * releases and be recycled and dropped on the third. A fourth release, past zero, must leave the
 * holder empty without throwing.
 */
package com.minovex.library.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The bitmap stays usable while any holder of a reference has not released it, and is recycled
 * on the last release.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapHolderTest {

    @Test
    public void lastReleaseRecyclesTheBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        BitmapHolder holder = new BitmapHolder(bitmap);

        // retain returns the count after adding one, so a new holder starts at zero. Here it
        // returns 1, and after acquire adds another reference, the next retain returns 3.
        assertEquals(1, holder.retain());
        holder.acquire();
        assertEquals(3, holder.retain());

        holder.release();
        holder.release();
        assertSame(bitmap, holder.getBitmap());
        assertFalse(bitmap.isRecycled());

        // The third release brings the count to zero, which recycles the bitmap and clears the
        // holder's reference.
        holder.release();
        assertTrue(bitmap.isRecycled());
        assertNull(holder.getBitmap());

        // A release with no references left changes nothing, and getBitmap stays null.
        holder.release();
        assertNull(holder.getBitmap());
    }
}
