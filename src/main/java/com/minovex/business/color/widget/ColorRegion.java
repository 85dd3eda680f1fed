/*
 * Mutable per-color record that a list holder binds: hex color, number, fill counts and display
 * flags, plus a listener that ColorSelectionHolder calls with onRegionCancel when it cancels a
 * running animation.
 */
package com.minovex.business.color.widget;

public class ColorRegion {
    public String hexColor;
    public int number;
    public boolean progressVisible;
    public boolean locked;
    public boolean disabled;
    public int filledCount;
    public int totalCount;

    public int paletteIndex;

    public boolean animating = false;

    public RegionActionListener listener;

    public interface RegionActionListener {
        void onRegionStart(ColorRegion region, ColorSelectionHolder holder, int action);
        void onRegionEnd(ColorRegion region, ColorSelectionHolder holder, int action);
        void onRegionCancel(ColorRegion region, ColorSelectionHolder holder, int action);
    }

}
