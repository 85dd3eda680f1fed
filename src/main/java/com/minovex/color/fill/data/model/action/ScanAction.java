/*
 * Data only: one point, in edited-bitmap pixels.
 */
package com.minovex.color.fill.data.model.action;

/**
 * Look up the color number of the region under (x, y) (edited-bitmap pixels) and report it.
 */
public class ScanAction extends Action {
    public int x;
    public int y;
}
