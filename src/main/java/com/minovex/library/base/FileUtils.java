/*
 * Provides copy, recursive delete and whole-file read. Each logs I/O errors under one tag and
 * signals them by false or null, and the streams are closed through StreamUtils.closeQuietly on
 * every path.
 */
package com.minovex.library.base;

import com.debug.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers that report failure by their result instead of throwing.
 */
public final class FileUtils {

    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    /**
     * Copies src over dst, creating dst's parent directories. Returns false when src is not a
     * readable file or the copy fails; a partial dst is then deleted.
     */
    public static boolean copyFile(File src, File dst) {
        if (src == null || dst == null || !src.isFile()) {
            return false;
        }
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is ignored. If the directories are not created, opening dst
            // throws, and the method returns false.
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // FileOutputStream truncates an existing dst, so the copy replaces its old content
            // completely.
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "copy " + src + " to " + dst + " failed", e);
            // out is closed before dst is deleted, then set to null so the finally block does not
            // close it again.
            StreamUtils.closeQuietly(out);
            out = null;
            dst.delete();
            return false;
        } finally {
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(out);
        }
    }

    /**
     * Deletes a file, or a directory with everything in it. Null or a missing path does nothing.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // listFiles returns null for a directory that cannot be listed. Only the directory's
            // own delete is then tried, and File.delete fails on a directory that still has
            // content.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children go first, because File.delete removes only empty directories.
                    deleteFile(child);
                }
            }
        }
        // The result of delete is ignored, so a path that cannot be removed stays without any
        // report.
        file.delete();
    }

    public static void deleteDir(File dir) {
        deleteFile(dir);
    }

    /**
     * The whole content of the file, or null when it is missing or cannot be read.
     */
    public static byte[] readBytes(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return StreamUtils.readBytes(in);
        } catch (IOException e) {
            Logger.e(TAG, "read " + file + " failed", e);
            return null;
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }
}
