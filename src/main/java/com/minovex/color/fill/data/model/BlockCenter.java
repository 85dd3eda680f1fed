/*
 * A mutable point-plus-radius holder. toString prints x,y,radius, for example 120,48,15, a form
 * that can be split on commas to read back the three values.
 */
package com.minovex.color.fill.data.model;

/**
 * The point where a region's number is drawn, in edited-bitmap pixels, and the radius of the
 * largest circle around it that stays inside the region (the number is sized from it).
 */
public class BlockCenter {

    public int x;
    public int y;
    public int radius;

    public BlockCenter(int x, int y, int radius) {
        this.x = x;
        this.y = y;
        this.radius = radius;
    }

    @Override
    public String toString() {
        return x + "," + y + "," + radius;
    }
}
