/*
 * Contract for reading a large file in parts: init opens the file and gives its size, decodeRegion
 * then reads one rectangle at a sample size, and recycle releases what init opened.
 */
package com.minovex.color.fill.view.gestures.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * Decodes a picture file part by part, at a sample size, for pictures too big to decode whole.
 */
public interface RegionDecoder {

    /**
     * Opens the file and returns the picture size.
     */
    Point init(Context context, String path) throws Exception;

    Bitmap decodeRegion(Rect rect, int sampleSize);

    boolean isReady();

    void recycle();
}
