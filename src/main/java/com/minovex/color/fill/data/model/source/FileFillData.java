/*
 * Holds a picture file and its width ratio, and builds decoders that read rectangles of that file
 * through Android's BitmapRegionDecoder. The decoder follows a fixed order: init opens the file
 * and returns its size, decodeRegion works only after init, isReady tells whether it is open, and
 * recycle closes it. Each call to createRegionDecoder makes a new, unopened decoder.
 */
package com.minovex.color.fill.data.model.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Point;
import android.graphics.Rect;

import com.minovex.color.fill.view.gestures.decoder.RegionDecoder;

import java.io.File;
import java.io.IOException;

/**
 * A picture file, shown at widthRatio times its size.
 */
public class FileFillData extends ColorFillData {

    private final File file;
    private final float widthRatio;

    public FileFillData(File file, float widthRatio) {
        this.file = file;
        this.widthRatio = widthRatio;
    }

    public File getFile() {
        return file;
    }

    public float getWidthRatio() {
        return widthRatio;
    }

    /**
     * A decoder that reads parts of the file, for pictures too large to decode whole.
     */
    public RegionDecoder createRegionDecoder() {
        return new RegionDecoder() {
            private BitmapRegionDecoder decoder;

            @Override
            public Point init(Context context, String path) throws Exception {
                // A null path falls back to this object's own file.
                decoder = BitmapRegionDecoder.newInstance(path != null ? path : file.getAbsolutePath(), false);
                if (decoder == null) {
                    // A null decoder becomes an exception, so init never returns without an open
                    // decoder.
                    throw new IOException("cannot open " + path);
                }
                return new Point(decoder.getWidth(), decoder.getHeight());
            }

            @Override
            public Bitmap decodeRegion(Rect rect, int sampleSize) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 2 gives a bitmap half as wide and high as rect, and 4 gives a
                // quarter.
                options.inSampleSize = sampleSize;
                // ARGB_8888 keeps an alpha channel and full color depth in every tile.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                return decoder.decodeRegion(rect, options);
            }

            @Override
            public boolean isReady() {
                // False before init and again after recycle.
                return decoder != null && !decoder.isRecycled();
            }

            @Override
            public void recycle() {
                // Does nothing when init has not run.
                if (decoder != null) {
                    decoder.recycle();
                }
            }
        };
    }
}
