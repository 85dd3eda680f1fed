/*
 * Mutable pair of int pixel coordinates, set by the constructor and open to later change.
 */
package com.minovex.color.fill.filter.core.model;

/**
 * A pixel of the edited layer.
 */
public class PixelCoordinate {
    public int x;
    public int y;

    public PixelCoordinate(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
