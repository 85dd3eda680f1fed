/*
 * Mutable pair of int coordinates, set by the constructor and open to later change.
 */
package com.minovex.color.fill.filter.core.model;

/**
 * A point in the picture's region map.
 */
public class Coordinate {
    public int x;
    public int y;

    public Coordinate(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
