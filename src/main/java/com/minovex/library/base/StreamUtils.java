/*
 * Reads a whole InputStream into memory and writes a byte range to a file. Any IOException is
 * logged through Logger and turned into a null or false result. The write path uses closeQuietly
 * so that a failing close never changes the outcome.
 */
package com.minovex.library.base;

import com.debug.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers that report failure by their result instead of throwing.
 */
public final class StreamUtils {

    private static final String TAG = "StreamUtils";

    private StreamUtils() {
    }

    /**
     * Reads the stream to its end. The stream is left open. Returns null when reading fails or the
     * stream is null.
     */
    public static byte[] readBytes(InputStream in) {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Chunks of up to 8 KB are copied until read returns -1; the output grows as needed, so a
        // very large stream is held whole in memory.
        byte[] buffer = new byte[8192];
        try {
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            Logger.e(TAG, "readBytes failed", e);
            return null;
        }
        return out.toByteArray();
    }

    /**
     * Writes count bytes of data from offset into file, replacing it and creating its parent
     * directories. Returns false when the write fails; a partly written file is then deleted.
     */
    public static boolean writeToFile(byte[] data, int offset, int count, File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked; if it fails, opening the stream throws and the
            // method returns false.
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data, offset, count);
            out.flush();
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "writeToFile failed " + file, e);
            // The stream is closed before the delete and then set to null, so the finally block
            // does not close it a second time.
            closeQuietly(out);
            out = null;
            file.delete();
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
