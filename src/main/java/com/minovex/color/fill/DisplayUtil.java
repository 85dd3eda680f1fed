/*
 * Reads the pixel width and height from the display metrics of the context's resources. Each call
 * looks them up again, so nothing is cached here.
 */
package com.minovex.color.fill;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels.
 */
class DisplayUtil {

    static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
