package com.minovex.color.fill.view;

import android.graphics.Path;

/**
 * Paths traced by NumberCircleDrawable when a color is complete.
 */
public class ProgressDrawables {

    /**
     * A check mark inside the circle of the given radius, in the coordinates of a drawable whose
     * center is at radius + strokeWidth on both axes.
     */
    public static Path create(int radius, int strokeWidth) {
        float c = radius + strokeWidth;
        float r = radius * 0.5f;
        Path path = new Path();
        path.moveTo(c - r, c);
        path.lineTo(c - r * 0.25f, c + r * 0.7f);
        path.lineTo(c + r, c - r * 0.6f);
        return path;
    }
}
