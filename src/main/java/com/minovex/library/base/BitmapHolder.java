/*
 * Every member that reads or changes refCount or bitmap is synchronized on the holder, so retain,
 * release and getBitmap may be called from different threads.
 */
package com.minovex.library.base;

import android.graphics.Bitmap;

import com.debug.log.Logger;

/**
 * A reference-counted Bitmap shared between screens. A new holder has no references; each
 * retain()/acquire() adds one and each release() drops one. When the last one is released the
 * bitmap is recycled and getBitmap() returns null.
 */
public class BitmapHolder {

    private Bitmap bitmap;
    private int refCount;

    public BitmapHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Adds a reference and returns the new count.
     */
    public synchronized int retain() {
        return ++refCount;
    }

    public void acquire() {
        // Same as retain, with the new count dropped.
        retain();
    }

    /**
     * Drops a reference. Releasing more often than retained does nothing more once the bitmap is
     * gone.
     */
    public synchronized void release() {
        if (refCount > 0) {
            refCount--;
        }
        // This also fires on a first release without any retain, which recycles the bitmap at
        // count 0. A retain after recycling raises the count, but getBitmap stays null.
        if (refCount == 0 && bitmap != null) {
            Logger.log("[BitmapRef] recycle " + bitmap);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
    }

    /**
     * The bitmap, or null once it was recycled on the last release.
     */
    public synchronized Bitmap getBitmap() {
        return bitmap;
    }
}
