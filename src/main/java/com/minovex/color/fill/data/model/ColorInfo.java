/*
 * A mutable holder for one color value packed into an int.
 */
package com.minovex.color.fill.data.model;

/**
 * A parsed palette color (ARGB).
 */
public class ColorInfo {

    public int color;
}
