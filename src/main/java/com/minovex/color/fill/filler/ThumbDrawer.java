/*
 * Builds thumbnails in two ways. process stacks files on a white canvas of the asked size: either
 * the finished image alone, or the source picture with one layer over it, each stretched to fill
 * the canvas. It returns a status code and keeps a message for getErrorMsg. drawProgress instead
 * recolors a region map pixel by pixel from the saved fills and draws the line art over it. Both
 * write PNG at full quality.
 */
package com.minovex.color.fill.filler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseIntArray;

import com.minovex.color.fill.data.model.region.FillRegion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Draws a picture's thumbnail again from its saved files: the finished image when there is one,
 * otherwise the source picture with the saved fill layer over it (the colored layer for colored
 * pictures, the edited region layer for the others). The thumbnail is written as PNG.
 */
public class ThumbDrawer {

    /**
     * Status codes returned by process. Every failure also stores a message.
     */
    public static final int OK = 0;
    public static final int ERR_INPUT = 1;
    public static final int ERR_DECODE = 2;
    public static final int ERR_WRITE = 3;

    /**
     * Inputs to process, where size holds the output's {width, height}.
     */
    public static class Params {
        final int sizeType;
        final File regionFile;
        final File colorFile;
        final File sourcePng;
        final File finishedFile;
        final int[] size;
        final File outFile;

        public Params(int sizeType, File regionFile, File colorFile, File sourcePng, File finishedFile, int[] size, File outFile) {
            this.sizeType = sizeType;
            this.regionFile = regionFile;
            this.colorFile = colorFile;
            this.sourcePng = sourcePng;
            this.finishedFile = finishedFile;
            this.size = size;
            this.outFile = outFile;
        }
    }

    private final int colorType;
    /**
     * The message of the last failure. A successful process does not clear it, so it stays until
     * release or the next failure.
     */
    private String errorMsg = "";

    public ThumbDrawer(int colorType) {
        this.colorType = colorType;
    }

    public int process(Params params) {
        // Only size and outFile are checked here; missing image files are handled further down.
        if (params.size == null || params.size.length < 2 || params.outFile == null) {
            return fail(ERR_INPUT, "bad params");
        }
        int w = params.size[0];
        int h = params.size[1];
        // Width and height must be positive, because createBitmap throws on zero or less.
        Bitmap thumb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // White shows through wherever the drawn images are transparent.
        thumb.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(thumb);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Rect dst = new Rect(0, 0, w, h);
        // A finished image replaces the source and the layer entirely.
        if (exists(params.finishedFile)) {
            if (!drawFile(canvas, paint, params.finishedFile, dst)) {
                thumb.recycle();
                return fail(ERR_DECODE, "finished file unreadable");
            }
        } else {
            if (!exists(params.sourcePng)) {
                thumb.recycle();
                return fail(ERR_INPUT, "source png missing");
            }
            if (!drawFile(canvas, paint, params.sourcePng, dst)) {
                thumb.recycle();
                return fail(ERR_DECODE, "source png unreadable");
            }
            // Color type 2 uses the colored layer; any other type uses the region layer.
            File layer = colorType == 2 ? params.colorFile : params.regionFile;
            // A missing or empty layer is not an error; the thumbnail is then the source picture
            // alone.
            if (exists(layer) && !drawFile(canvas, paint, layer, dst)) {
                thumb.recycle();
                return fail(ERR_DECODE, "layer unreadable: " + layer.getName());
            }
        }
        // try-with-resources closes the stream on every path, and finally recycles thumb after
        // compress, including when it fails.
        try (FileOutputStream out = new FileOutputStream(params.outFile)) {
            // PNG is lossless, so the quality value does not change the output.
            if (!thumb.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return fail(ERR_WRITE, "compress failed");
            }
        } catch (IOException e) {
            return fail(ERR_WRITE, e.toString());
        } finally {
            thumb.recycle();
        }
        return OK;
    }

    /**
     * Draws a work's thumbnail from its picture and progress: each region filled so far in its
     * colour (the region map gives each pixel's region in its RGB value), white elsewhere, the
     * line art over them, at the region map's size. False when a picture file is unreadable.
     */
    public static boolean drawProgress(File lineArtFile, File regionMapFile, List<FillRegion> filled, File outFile) {
        // Both files are decoded whole, with no sampling, and a file that cannot be decoded gives
        // null and so false.
        Bitmap lineArt = BitmapFactory.decodeFile(lineArtFile.getAbsolutePath());
        Bitmap regionMap = BitmapFactory.decodeFile(regionMapFile.getAbsolutePath());
        if (lineArt == null || regionMap == null) {
            return false;
        }
        // Maps a region number to its ARGB color. For a region filled twice, put overwrites, so
        // the later color wins.
        SparseIntArray colors = new SparseIntArray();
        for (FillRegion region : filled) {
            colors.put(region.id, region.color);
        }
        int w = regionMap.getWidth();
        int h = regionMap.getHeight();
        int[] pixels = new int[w * h];
        regionMap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            // The low 24 bits of a region-map pixel are the region number, and alpha is ignored.
            // For example, pixel 0xFF00002A is region 42 and gets its saved color, while a region
            // with no fill gets white.
            pixels[i] = colors.get(pixels[i] & 0xFFFFFF, Color.WHITE);
        }
        Bitmap thumb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // With stride w, setPixels writes the whole array row by row.
        thumb.setPixels(pixels, 0, w, 0, 0, w, h);
        // A null source rect draws the whole line art, stretched to the region map's size.
        new Canvas(thumb).drawBitmap(lineArt, null, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
        try (FileOutputStream out = new FileOutputStream(outFile)) {
            // The result is compress's return value, and an IOException also gives false.
            return thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean exists(File file) {
        // An empty file counts as absent, so a zero-length layer is skipped instead of failing to
        // decode.
        return file != null && file.exists() && file.length() > 0;
    }

    /**
     * Draws an image file (a header before the image data is skipped) stretched over dst.
     */
    private static boolean drawFile(Canvas canvas, Paint paint, File file, Rect dst) {
        byte[] data;
        try (InputStream in = new FileInputStream(file)) {
            // Reads the whole file into memory before looking for the image start.
            data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // Stops early at end of stream, leaving the unread tail as zeros.
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } catch (IOException e) {
            return false;
        }
        int offset = 0;
        // Finds the first PNG signature (0x89 'P' 'N' 'G') or JPEG start (0xFF 0xD8). With
        // neither, offset stays 0 and the whole buffer is decoded. For example, 16 header bytes
        // followed by a PNG give offset 16.
        for (int i = 0; i + 3 < data.length; i++) {
            if (((data[i] & 0xFF) == 0x89 && data[i + 1] == 'P' && data[i + 2] == 'N' && data[i + 3] == 'G')
                    || ((data[i] & 0xFF) == 0xFF && (data[i + 1] & 0xFF) == 0xD8)) {
                offset = i;
                break;
            }
        }
        // Decodes from offset to the end of the buffer.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, data.length - offset);
        if (bitmap == null) {
            return false;
        }
        // A null source rect stretches the whole image over dst, ignoring its aspect.
        canvas.drawBitmap(bitmap, null, dst, paint);
        // Recycled right after drawing, since the canvas has already copied the pixels.
        bitmap.recycle();
        return true;
    }

    private int fail(int code, String msg) {
        // Stores the message and passes the code through, so callers can write return fail(...) in
        // one line.
        errorMsg = msg;
        return code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void release() {
        // Clears only the message, so the drawer can be used again.
        errorMsg = "";
    }
}
