package com.minovex.color.fill.pdf.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.debug.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Renders the first page of a PDF picture into a bitmap. The page size in points times scale is
 * the picture's natural size; decode draws the page stretched to the size asked for, on white.
 */
public class PdfDecoder {

    private final File file;
    private final float scale;
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;

    public PdfDecoder(File file, float scale) {
        this.file = file;
        this.scale = scale;
    }

    /**
     * Opens the file. False when it is missing or not a readable PDF.
     */
    public synchronized boolean prepare() {
        if (renderer != null) {
            return true;
        }
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            if (renderer.getPageCount() == 0) {
                close();
                return false;
            }
            return true;
        } catch (IOException | RuntimeException e) {
            Logger.error("PdfDecoder", "open " + file + " failed: " + e);
            close();
            return false;
        }
    }

    /**
     * The picture size at the decoder's scale, or of clip when given; null when the file cannot
     * be opened.
     */
    public synchronized Point loadSize(Context context, Rect clip) {
        if (clip != null) {
            return new Point(Math.round(clip.width() * scale), Math.round(clip.height() * scale));
        }
        if (!prepare()) {
            return null;
        }
        PdfRenderer.Page page = renderer.openPage(0);
        try {
            return new Point(Math.round(page.getWidth() * scale), Math.round(page.getHeight() * scale));
        } finally {
            page.close();
        }
    }

    /**
     * The first page drawn at width x height, or null when the file cannot be opened.
     */
    public synchronized Bitmap decode(int width, int height) {
        if (width <= 0 || height <= 0 || !prepare()) {
            return null;
        }
        PdfRenderer.Page page = renderer.openPage(0);
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            Matrix matrix = new Matrix();
            matrix.setScale(width / (float) page.getWidth(), height / (float) page.getHeight());
            page.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } finally {
            page.close();
        }
    }

    /** True when the file starts with the PDF signature "%PDF". */
    public static boolean isPdf(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] head = new byte[4];
            return in.read(head) == 4 && head[0] == '%' && head[1] == 'P' && head[2] == 'D' && head[3] == 'F';
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized void close() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
            }
            descriptor = null;
        }
    }
}
