/*
 * Data only: an ARGB color and the number of the region to paint.
 */
package com.minovex.color.fill.data.model.action;

/**
 * Paint an unfilled region in a highlight color, so the player sees where the selected color
 * goes. The region stays unfilled.
 */
public class HighlightAction extends Action {
    public int color;
    public int regionNo;
}
