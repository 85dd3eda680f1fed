/*
 * Public mutable pair of a region number and the fill color for it, both given at construction.
 */
package com.minovex.color.fill.filter.core.model;

/**
 * One region to fill in a color.
 */
public class FillTask {
    public int regionNo;
    public int color;

    public FillTask(int regionNo, int color) {
        this.regionNo = regionNo;
        this.color = color;
    }
}
