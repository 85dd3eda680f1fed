/*
 * Pairs a final Rect, edited in place, with a color int; both fields are public.
 */
package com.minovex.color.fill.filter.core.model;

import android.graphics.Rect;

/**
 * A rectangle of the edited layer to paint in one color.
 */
public class EditArea {
    public final Rect bounds = new Rect();
    public int color;
}
