/*
 * Pairs region numbers with palette colours; both are kept as given, so the list and array can
 * still be changed by anyone who holds them.
 */
package com.minovex.color.data.model;

import java.util.List;

/**
 * A picture's colouring data: its areas (region numbers) and its palette colours.
 */
public class PaintData {

    private List<Integer> areas;
    private int[] colors;

    public PaintData(List<Integer> areas, int[] colors) {
        this.areas = areas;
        this.colors = colors;
    }

    public List<Integer> getAreas() {
        return areas;
    }

    public int[] getColors() {
        return colors;
    }
}
