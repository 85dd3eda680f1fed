/*
 * Renders one source file at a requested size in two steps: prepare opens the file and records its
 * natural size, then render builds the bitmap. A PDF goes through a PdfDecoder kept in a field.
 * Any other file is first bounds-decoded, then fully decoded, cropped to the clip if one is set,
 * and scaled. The size field links the two calls, so render returns null until prepare has
 * succeeded.
 */
package com.minovex.color.fill.core.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;

import com.minovex.color.fill.pdf.render.PdfDecoder;

import java.io.File;
import java.io.IOException;

/**
 * Draws a picture file at any size: a PDF through PdfDecoder, any other file decoded as a bitmap
 * and scaled.
 */
public class BitmapRenderer {

    private final File source;
    private final float scale;
    private PdfDecoder pdf;
    private Point size;
    private Rect clip;

    public BitmapRenderer(File source, float scale) {
        this.source = source;
        this.scale = scale;
    }

    /**
     * Opens the source and returns its natural size (of clip when given), or null when it cannot
     * be read.
     */
    public Point prepare(Context context, Rect clip) {
        if (source == null || !source.exists()) {
            return null;
        }
        if (PdfDecoder.isPdf(source)) {
            // The PDF decoder is created once and reused by later prepare calls.
            if (pdf == null) {
                pdf = new PdfDecoder(source, scale);
            }
            size = pdf.loadSize(context, clip);
            return size;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Copying the Rect means later changes to the caller's Rect do not move the crop.
        this.clip = clip != null ? new Rect(clip) : null;
        size = clip != null ? new Point(clip.width(), clip.height()) : new Point(options.outWidth, options.outHeight);
        return size;
    }

    /**
     * The picture at width x height; null before a successful prepare or when decoding fails.
     */
    public Bitmap render(int width, int height) {
        if (size == null) {
            return null;
        }
        if (pdf != null) {
            Bitmap bitmap = pdf.decode(width, height);
            pdf.close();
            return bitmap;
        }
        Bitmap decoded = BitmapFactory.decodeFile(source.getAbsolutePath());
        if (decoded == null) {
            return null;
        }
        if (clip != null) {
            // The crop is in source pixels and the whole file is decoded unsampled. The clip must
            // lie inside the decoded bitmap, or createBitmap throws.
            Bitmap cropped = Bitmap.createBitmap(decoded, clip.left, clip.top, clip.width(), clip.height());
            // createBitmap can return the source object itself when the crop covers the whole
            // bitmap, and recycling it then would destroy the result.
            if (cropped != decoded) {
                decoded.recycle();
            }
            decoded = cropped;
        }
        // When the size already matches, the bitmap is returned as is, with no copy.
        if (decoded.getWidth() == width && decoded.getHeight() == height) {
            return decoded;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
        // Same check as for the crop: the source is recycled only when the scaled bitmap is a
        // different object.
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }
}
