/*
 * Implemented by whatever handles palette taps; its one method is called once per tap.
 */
package com.minovex.business.color.widget;

/**
 * A tap on a palette colour: its position in the palette and its state.
 */
public interface ColorClickListener {
    void onColorClick(int position, ColorRegion region);
}
