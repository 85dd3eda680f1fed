/*
 * A mutable holder that its users fill in. Only regionNo is fixed at construction, and bounds is a
 * single Rect object that is updated in place.
 */
package com.minovex.color.fill.data.model;

import android.graphics.Rect;

/**
 * One region of the region map: its number, the color number it belongs to (-1 when the block
 * map does not list it), its pixel count and its bounds in edited-bitmap pixels.
 */
public class AreaInfo {

    public final int regionNo;
    public int colorNo = -1;
    public int pixelCount;
    public final Rect bounds = new Rect();

    public AreaInfo(int regionNo) {
        this.regionNo = regionNo;
    }
}
