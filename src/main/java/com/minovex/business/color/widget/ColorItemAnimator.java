/*
 * Extends the RecyclerView default animator so that one call sets all four of its animation
 * durations.
 */
package com.minovex.business.color.widget;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * The palette's item animator, with one duration for adding, removing, moving and changing
 * colours.
 */
public class ColorItemAnimator extends DefaultItemAnimator {

    /**
     * Overwrites any add, remove, move or change duration that was set separately before.
     */
    public void setDuration(int duration) {
        setAddDuration(duration);
        setRemoveDuration(duration);
        setMoveDuration(duration);
        setChangeDuration(duration);
    }
}
