/*
 * Mutable holder pairing a color with an alpha that starts fully opaque at 255.
 */
package com.minovex.color.fill.filter.core.mask;

/**
 * A color laid over the picture by a fill filter, with its alpha (0..255).
 */
public class ColorMask {
    public int color;
    public int alpha = 255;
}
