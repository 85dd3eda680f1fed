/*
 * A mutable pair of region number and ARGB color, where a null color is stored as 0.
 */
package com.minovex.color.fill.data.model.region;

/**
 * One filled region of a picture: the region number in the region map and the ARGB color it was
 * filled with. A picture's progress is the ordered list of these.
 */
public class FillRegion {

    public int id;
    public int color;

    public FillRegion(int id, Integer color) {
        this.id = id;
        // Unboxing a null would throw, so null is turned into 0 first.
        this.color = color == null ? 0 : color;
    }

    @Override
    public String toString() {
        // For example, region 12 filled in opaque red prints as 12:ffff0000.
        return id + ":" + Integer.toHexString(color);
    }
}
