/*
 * Resizes with bilinear filtering through Bitmap.createScaledBitmap and returns either the source
 * or a new bitmap.
 */
package com.minovex.common.share;

import android.graphics.Bitmap;

/**
 * Scales a bitmap to an exact size.
 */
public class BitmapScaler {

    /**
     * Returns the source itself when it already has the size. With recycle the source is recycled
     * once a new bitmap was made.
     */
    public static Bitmap scale(Bitmap source, int width, int height, boolean recycle) {
        if (source == null || width <= 0 || height <= 0) {
            // An invalid size returns the source unchanged rather than throwing.
            return source;
        }
        if (source.getWidth() == width && source.getHeight() == height) {
            return source;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        // The identity check guards against recycling the bitmap about to be returned.
        if (recycle && scaled != source) {
            source.recycle();
        }
        return scaled;
    }
}
