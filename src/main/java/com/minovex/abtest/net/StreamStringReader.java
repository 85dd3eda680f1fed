/*
 * Drains an InputStream into a byte buffer in 4 KB chunks and decodes it with the named charset.
 */
package com.minovex.abtest.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole stream into a string and closes it.
 */
public class StreamStringReader {

    public static String readString(InputStream inputStream, String charset) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString(charset);
        } finally {
            // Runs on success and on failure, so the caller hands ownership of the stream over. An
            // unknown charset name throws only after the stream has been closed.
            inputStream.close();
        }
    }
}
