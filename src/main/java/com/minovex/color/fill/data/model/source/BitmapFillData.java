/*
 * Wraps a decoded bitmap behind a factory that rejects null, so getBitmap never returns null. The
 * keep-alive flag starts false and changes only through setKeepAlive, and isCached reports it.
 */
package com.minovex.color.fill.data.model.source;

import android.graphics.Bitmap;

/**
 * A picture already decoded. With keep-alive set the bitmap is shared with others (the view shows
 * it as a cached bitmap and must not recycle it).
 */
public class BitmapFillData extends ColorFillData {

    private final Bitmap bitmap;
    private boolean keepAlive;

    private BitmapFillData(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static ColorFillData create(Bitmap bitmap) {
        if (bitmap == null) {
            // Throwing here keeps a null bitmap out of every BitmapFillData.
            throw new NullPointerException("bitmap must not be null");
        }
        return new BitmapFillData(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public boolean isCached() {
        return keepAlive;
    }
}
