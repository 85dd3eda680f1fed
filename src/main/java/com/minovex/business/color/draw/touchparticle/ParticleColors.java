/*
 * adjustColor turns the RGB channels into hue, saturation and lightness with rgbToHsl, clamps only
 * the lightness to [0.25, 0.85], and rebuilds RGB with hslToRgb, so hue and saturation are kept.
 * The input's alpha is ignored on both paths.
 */
package com.minovex.business.color.draw.touchparticle;

import android.graphics.Color;

/**
 * Colours of the touch particles. A burst is drawn in the colour of the region just filled; a very
 * light colour would vanish on the white page and a very dark one reads as a smudge, so the
 * lightness is kept inside a visible band. The colour is always drawn opaque.
 */
public class ParticleColors {
    static final float MIN_LIGHTNESS = 0.25f;
    static final float MAX_LIGHTNESS = 0.85f;

    private ParticleColors() {
    }

    public static int adjustColor(int color) {
        float[] hsl = new float[3];
        rgbToHsl(Color.red(color), Color.green(color), Color.blue(color), hsl);
        if (hsl[2] < MIN_LIGHTNESS) {
            hsl[2] = MIN_LIGHTNESS;
        } else if (hsl[2] > MAX_LIGHTNESS) {
            hsl[2] = MAX_LIGHTNESS;
        } else {
            // Colours inside the band are only made opaque; for example, pure red has lightness
            // 0.5 and comes back unchanged.
            return color | 0xFF000000;
        }
        // For example, 0x202020 has lightness 32/255 ≈ 0.125. It is raised to 0.25 and returns as
        // opaque 0x404040 (0.25 × 255 = 63.75, rounded to 64).
        return hslToRgb(hsl);
    }

    static void rgbToHsl(int r, int g, int b, float[] out) {
        float rf = r / 255f, gf = g / 255f, bf = b / 255f;
        float max = Math.max(rf, Math.max(gf, bf));
        float min = Math.min(rf, Math.min(gf, bf));
        float l = (max + min) / 2f;
        float h, s;
        float d = max - min;
        // Greys have no hue or saturation; hslToRgb then gets c = 0 and sets every channel to the
        // lightness.
        if (d == 0f) {
            h = s = 0f;
        } else {
            s = l > 0.5f ? d / (2f - max - min) : d / (max + min);
            if (max == rf) {
                // The remainder keeps a red-sector hue within (-6, 6); a negative result becomes a
                // positive angle through the +360 below.
                h = ((gf - bf) / d) % 6f;
            } else if (max == gf) {
                h = (bf - rf) / d + 2f;
            } else {
                h = (rf - gf) / d + 4f;
            }
            h *= 60f;
            if (h < 0) {
                h += 360f;
            }
        }
        out[0] = h;
        out[1] = s;
        out[2] = l;
    }

    static int hslToRgb(float[] hsl) {
        float h = hsl[0], s = hsl[1], l = hsl[2];
        float c = (1f - Math.abs(2f * l - 1f)) * s;
        float x = c * (1f - Math.abs((h / 60f) % 2f - 1f));
        float m = l - c / 2f;
        float r, g, b;
        // h lies in [0, 360), so the sector is 0 to 5; the modulo also maps h = 360 to sector 0.
        int sector = (int) (h / 60f) % 6;
        switch (sector) {
            case 0: r = c; g = x; b = 0; break;
            case 1: r = x; g = c; b = 0; break;
            case 2: r = 0; g = c; b = x; break;
            case 3: r = 0; g = x; b = c; break;
            case 4: r = x; g = 0; b = c; break;
            default: r = c; g = 0; b = x; break;
        }
        // Color.rgb sets the alpha to 0xFF, so clamped colours are opaque too.
        return Color.rgb(Math.round((r + m) * 255f), Math.round((g + m) * 255f), Math.round((b + m) * 255f));
    }
}
