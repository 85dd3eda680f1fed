/*
 * Covers BitmapScaler.scale, which stretches a bitmap to an exact width and height without keeping
 * the aspect ratio and recycles the source when called with true as the last argument. It also
 * covers the shared empty instance of Result.
 */
package com.minovex.common.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapScalerTest {

    @Test
    public void scalesToTheExactSizeAndRecyclesTheSource() {
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // 40 x 20 becomes 10 x 30, so each axis is scaled on its own.
        Bitmap scaled = BitmapScaler.scale(source, 10, 30, true);
        assertEquals(10, scaled.getWidth());
        assertEquals(30, scaled.getHeight());
        assertTrue(source.isRecycled());
    }

    @Test
    public void sameSizeReturnsTheSource() {
        Bitmap source = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        assertSame(source, BitmapScaler.scale(source, 8, 8, true));
    }

    @Test
    public void emptyResultIsOneObject() {
        // empty() returns both EMPTY and NONE, so those two fields hold the same object whatever
        // the type argument.
        assertSame(Result.EMPTY, Result.empty());
        assertSame(Result.NONE, Result.<String>empty());
        Result<String> r = new Result<>("x");
        // value and data refer to the same object.
        assertSame(r.value, r.data);
    }
}
