/*
 * Data only: the code that queues the action sets the public fields. Nothing here checks their
 * values.
 */
package com.minovex.color.fill.data.model.action;

/**
 * A tap with a color selected: fill the region under (x, y) if it belongs to color number
 * blockNo. x and y are edited-bitmap pixels; scale is the view scale at the tap.
 */
public class ColorFillAction extends Action {
    public int blockNo;
    public int color;
    public int x;
    public int y;
    public float scale;
}
