/*
 * Adapter base with doing-nothing or delegating defaults: each engine event has a default body
 * that forwards to a finer hook, so a page can override at either level. No method is abstract and
 * no state is kept. Locking is answered by isLocked, which returns false unless overridden.
 */
package com.minovex.color.fill;

/**
 * What happens on the picture while coloring by number, told to the coloring page.
 * FillColorImageView calls the first group; by default those pass on to the second group, which
 * a page overrides as it needs:
 * <ul>
 * <li>onBlockFilled goes to onRegionProgress (and onFillEnd),</li>
 * <li>onColorUsed goes to onColorSelected,</li>
 * <li>onFillStart goes to lockTouch, onFillWrong to onFillEnd,</li>
 * <li>onMachineBusy answers isLocked, onColorComplete goes to onIdle when every color is done.</li>
 * </ul>
 */
public abstract class ColorByNumListener {

    /** A tap while no color is selected. */
    public void onNoColorSelected() {
    }

    /**
     * A tap while the fill engine is still working. True drops the tap.
     */
    public boolean onMachineBusy() {
        // By default nothing is locked, so taps go through; lockTouch changes nothing unless
        // isLocked is overridden too.
        return isLocked();
    }

    /** A tap is being filled. */
    public void onFillStart() {
        lockTouch();
    }

    /**
     * A long press found a color (used true, colorNo) or nothing (false, 0).
     */
    public void onColorUsed(boolean used, int colorNo) {
        onColorSelected(used, colorNo);
    }

    /** A tap on a region of another color. */
    public void onFillWrong(int selectedColor, int colorNo) {
        // The tapped region's colour goes in the first argument and the selected colour in the
        // second.
        onFillEnd(colorNo, selectedColor);
    }

    /**
     * A region of colorNo was filled: filled of total regions of that color are done.
     */
    public void onBlockFilled(int colorNo, int filled, int total, int regionNo) {
        // Progress is reported before onFillEnd, which receives the region number as its value;
        // for example, the 3rd of 8 regions of colour 2, region 41, gives onRegionProgress(2, 3,
        // 8, 41) and then onFillEnd(2, 41).
        onRegionProgress(colorNo, filled, total, regionNo);
        onFillEnd(colorNo, regionNo);
    }

    /** A color was completed: finishedColors of totalColors are done. */
    public void onColorComplete(int finishedColors, int totalColors) {
        // Uses >=, so a count at or past the total reports idle; for example, 12 of 12 calls
        // onIdle and 11 of 12 does not.
        if (finishedColors >= totalColors) {
            onIdle();
        }
    }

    public void lockTouch() {
    }

    /**
     * No default method here calls unlockTouch.
     */
    public void unlockTouch() {
    }

    /** Every color of the picture is done. */
    public void onIdle() {
    }

    public void onRegionProgress(int colorNo, int filledCount, int totalCount, int regionNo) {
    }

    /**
     * Not called by any default above; onFillStart() goes to lockTouch instead.
     */
    public void onFillStart(int colorNo, int color) {
    }

    public void onFillEnd(int colorNo, int value) {
    }

    public void onColorSelected(boolean fromUser, int colorNo) {
    }

    public boolean isLocked() {
        return false;
    }
}
