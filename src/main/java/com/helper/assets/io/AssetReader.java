/*
 * Loads a bundled asset fully into memory through the context's AssetManager and decodes it once
 * as UTF-8. Any I/O failure is logged as a warning and gives null.
 */
package com.helper.assets.io;

import android.content.Context;

import com.debug.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads text files bundled in the app's assets.
 */
public final class AssetReader {

    private AssetReader() {
    }

    /**
     * The whole asset as UTF-8 text, or null when it is missing or cannot be read.
     */
    public static String readText(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 4 KB chunks until read returns -1, so an asset of any size ends up whole
            // in out.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding happens once at the end, so a multi-byte character split across two chunks
            // is not broken.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger.warn("AssetReader", "cannot read asset " + fileName);
            return null;
        } finally {
            // in is still null when open itself threw. A close error is dropped because the text,
            // or null, has already been chosen.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
