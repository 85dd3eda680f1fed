/*
 * Checks the colour adjustment for touch particles, which forces full opacity and moves lightness
 * into the band between MIN_LIGHTNESS and MAX_LIGHTNESS while keeping the hue. lightness converts
 * a colour with the class's own rgbToHsl and returns the third component.
 */
package com.minovex.business.color.draw.touchparticle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A touch burst stays visible on the white page whatever colour was filled. */
@RunWith(RobolectricTestRunner.class)
public class ParticleColorsTest {

    private static float lightness(int color) {
        float[] hsl = new float[3];
        ParticleColors.rgbToHsl(Color.red(color), Color.green(color), Color.blue(color), hsl);
        return hsl[2];
    }

    @Test
    public void aColourInTheVisibleBandIsKeptOpaque() {
        // 0x80E53935 is half transparent and its lightness already lies in the band, so only the
        // alpha changes, to FF.
        assertEquals(0xFFE53935, ParticleColors.adjustColor(0x80E53935));
    }

    @Test
    public void blackAndWhiteAreMovedIntoTheBand() {
        assertEquals(ParticleColors.MIN_LIGHTNESS, lightness(ParticleColors.adjustColor(Color.BLACK)), 0.01f);
        assertEquals(ParticleColors.MAX_LIGHTNESS, lightness(ParticleColors.adjustColor(Color.WHITE)), 0.01f);
    }

    @Test
    public void theHueOfADarkColourIsKept() {
        // A dark pure red, 0x20 red with no green or blue, stays red after being lightened: red
        // stays highest and green still equals blue.
        int adjusted = ParticleColors.adjustColor(0xFF200000);
        assertTrue(Color.red(adjusted) > Color.green(adjusted));
        assertEquals(Color.green(adjusted), Color.blue(adjusted));
    }
}
