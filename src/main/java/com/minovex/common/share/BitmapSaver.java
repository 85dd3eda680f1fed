/*
 * Static file helpers that report failure by logging, returning null or deleting output instead of
 * throwing. Every stream they open or receive is closed in finally through closeQuietly.
 */
package com.minovex.common.share;

import android.database.Cursor;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes bitmaps and text to files and closes streams without throwing.
 */
public class BitmapSaver {

    /**
     * Saves as PNG, creating the parent directory. A failure leaves no partial file.
     */
    public static void save(Bitmap bitmap, File file) {
        // A recycled bitmap cannot be compressed, so it is skipped like null input and nothing is
        // written.
        if (bitmap == null || file == null || bitmap.isRecycled()) {
            return;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked; a failure shows up as an exception when the
            // stream opens, which is caught below.
            parent.mkdirs();
        }
        FileOutputStream out = null;
        boolean ok = false;
        try {
            out = new FileOutputStream(file);
            // The quality of 100 is ignored for PNG, which is lossless; compress returns false on
            // failure without throwing.
            ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
            // This runs after close, so the file is deleted whether opening, compressing or
            // writing failed.
            if (!ok) {
                file.delete();
            }
        }
    }

    /**
     * The whole file as UTF-8 text, or null when it cannot be read.
     */
    public static String readText(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1; for example, a 20000-byte file takes
            // reads of 8192, 8192 and 3616 bytes.
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Writes the text as UTF-8 and closes the stream.
     */
    public static void writeText(String text, OutputStream out) {
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed even on success, so callers must not write to it afterwards.
            closeQuietly(out);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    public static void closeQuietly(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
