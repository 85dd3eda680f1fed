/*
 * Plain data holder with public mutable fields; bounds is a final Rect that callers change in
 * place rather than replace.
 */
package com.minovex.color.fill.filter.core;

import android.graphics.Rect;

/**
 * A region as a fill filter sees it: its number, pixel count and bounds.
 */
public class RegionInfo {
    public int regionNo;
    public int pixelCount;
    public final Rect bounds = new Rect();
}
