/*
 * Holds one of two picture origins for the gesture view: a bitmap with no path, or a path with no
 * bitmap. Instances come only from the three factories, and each factory rejects null. The cached
 * flag is true only through ofCachedBitmap, and it marks a bitmap whose recycling is left to its
 * owner.
 */
package com.minovex.color.fill.view.gestures;

import android.graphics.Bitmap;

/**
 * The picture GestureEvents shows: a bitmap already in memory, or a file to decode. A cached
 * bitmap is owned by someone else and is never recycled by the view.
 */
public final class ImageSource {

    final Bitmap bitmap;
    final String path;
    /**
     * True only for ofCachedBitmap; a path source and a plain ofBitmap source both carry false.
     */
    final boolean cached;

    private ImageSource(Bitmap bitmap, String path, boolean cached) {
        this.bitmap = bitmap;
        this.path = path;
        this.cached = cached;
    }

    public static ImageSource ofPath(String path) {
        if (path == null) {
            throw new NullPointerException("path must not be null");
        }
        return new ImageSource(null, path, false);
    }

    public static ImageSource ofBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException("bitmap must not be null");
        }
        return new ImageSource(bitmap, null, false);
    }

    public static ImageSource ofCachedBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException("bitmap must not be null");
        }
        return new ImageSource(bitmap, null, true);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getPath() {
        return path;
    }

    public boolean isCached() {
        return cached;
    }
}
