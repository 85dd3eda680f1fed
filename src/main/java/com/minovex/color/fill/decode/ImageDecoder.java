/*
 * Produces a bitmap of exactly the asked size. A PDF is rendered straight at that size. Any other
 * file is decoded with a power-of-two sample size that keeps it at least that large, then scaled
 * to the exact size.
 */
package com.minovex.color.fill.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.minovex.color.fill.pdf.render.PdfDecoder;

import java.io.File;
import java.io.IOException;

/**
 * Decodes a picture source file (PDF or bitmap) to exactly width x height.
 */
public class ImageDecoder {

    /**
     * @throws IOException when the file is missing or cannot be decoded
     */
    public static Bitmap decode(File file, int width, int height) throws IOException {
        if (file == null || !file.exists()) {
            throw new IOException("source missing: " + file);
        }
        if (PdfDecoder.isPdf(file)) {
            PdfDecoder decoder = new PdfDecoder(file, 1f);
            try {
                Bitmap bitmap = decoder.decode(width, height);
                if (bitmap == null) {
                    throw new IOException("cannot render " + file);
                }
                return bitmap;
            } finally {
                // Closing in finally releases the decoder whether rendering returns or throws.
                decoder.close();
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        // Doubles the sample while halving once more still covers the target. For example, a 4000
        // x 3000 file for 900 x 700 stops at sample 4 (1000 x 750), because sample 8 would give
        // 500, below 900.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        // A fresh Options object, because the old one has inJustDecodeBounds set and would decode
        // no pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (decoded == null) {
            throw new IOException("cannot decode " + file);
        }
        if (decoded.getWidth() == width && decoded.getHeight() == height) {
            return decoded;
        }
        // Filtered scaling, which also stretches the picture when the file's aspect differs from
        // width x height.
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        // The source is recycled only when a new bitmap was made, so the result is never freed.
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }
}
