/*
 * Persists one JSON string in the app's private files directory. load reads it back through
 * StreamStringReader, and save replaces it by writing a temporary file and renaming it over the
 * old one.
 */
package com.minovex.abtest.net;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * The last A/B config JSON from the server, kept in a private file so the next start can use it
 * before the server answers.
 */
public class LocalConfigStore {
    /**
     * load and save share this name; save also uses this name plus ".tmp" for its temporary file.
     */
    private static final String FILE_NAME = "abtest_config.json";

    /**
     * Returns null when nothing was saved or the file cannot be read.
     */
    public static String load(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            return null;
        }
        try {
            // StreamStringReader closes the stream itself, so no finally block is needed here. A
            // read or decode error gives null, just like a missing file.
            return StreamStringReader.readString(new FileInputStream(file), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes to a temporary file first, so a failed write never leaves half a config behind.
     */
    public static void save(Context context, String json) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        File tmp = new File(context.getFilesDir(), FILE_NAME + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(json.getBytes(Charset.forName("UTF-8")));
        } catch (IOException e) {
            e.printStackTrace();
            // The previous config file has not been touched yet, so after this return load still
            // returns the old text.
            tmp.delete();
            return;
        }
        // If the rename fails, the old file stays as it was and the new text is discarded, so load
        // keeps returning the previous config.
        if (!tmp.renameTo(file)) {
            tmp.delete();
        }
    }
}
