/*
 * Data only. Zero in pixelColor or realColor means unset, so fully transparent black cannot be
 * asked for explicitly.
 */
package com.minovex.color.fill.data.model.action;

import com.minovex.color.fill.data.model.region.FillRegion;

/**
 * Fill one region by number, without a tap (replay, hints). pixelColor is written to the pixels;
 * 0 means use the region's own color. realColor is the color recorded in the progress; 0 means
 * the same as the pixels.
 */
public class ColorFillRegionAction extends Action {
    public FillRegion region;
    public int realColor;
    public int pixelColor;
}
