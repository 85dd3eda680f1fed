/*
 * Two-level byte cache for fetched picture files. get looks in the in-memory LruCache, then in a
 * file named by the URL's MD5 hex digest, and copies disk hits back into memory; put writes both
 * levels and then trims the folder. A file's modification time is refreshed on every disk hit, so
 * trimming oldest-first removes the least recently used files.
 */
package com.minovex.business.color.draw.ImageResource.cache;

import android.content.Context;
import android.util.LruCache;

import com.minovex.library.base.AppContextHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The fetched files of pictures (line art, region maps, pdfs), keyed by URL: in memory up to
 * {@link #setMaxSize} bytes (least recently used go first) and on disk in the cache folder
 * ("image_cache", up to {@link #DISK_MAX_SIZE} bytes, oldest files go first). {@link #clear}
 * empties the memory part only, for memory trims; the disk part stays.
 */
public class ImageCache {

    /**
     * 8 MiB, that is 8,388,608 bytes, counted as the summed length of the cached arrays.
     */
    static final int DEFAULT_MAX_SIZE = 8 * 1024 * 1024;
    /**
     * 64 MiB; the folder is trimmed only after a put, so a get never shrinks it.
     */
    static final long DISK_MAX_SIZE = 64L * 1024 * 1024;
    private static final String DIR_NAME = "image_cache";

    private static volatile ImageCache instance;

    /**
     * sizeOf makes the LruCache count bytes rather than entries.
     */
    private final LruCache<String, byte[]> memory = new LruCache<String, byte[]>(DEFAULT_MAX_SIZE) {
        @Override
        protected int sizeOf(String key, byte[] value) {
            return value.length;
        }
    };

    public static ImageCache getInstance() {
        if (instance == null) {
            synchronized (ImageCache.class) {
                if (instance == null) {
                    instance = new ImageCache();
                }
            }
        }
        return instance;
    }

    /** The memory part's size in bytes; entries beyond it are dropped at once. */
    public void setMaxSize(int maxSize) {
        // Zero or negative sizes are ignored.
        if (maxSize > 0) {
            memory.resize(maxSize);
        }
    }

    /** Empties the memory part. */
    public void clear() {
        memory.evictAll();
    }

    /** The cached bytes of the URL: from memory, else from disk (and then kept in memory), else null. */
    public byte[] get(String url) {
        if (url == null) {
            return null;
        }
        byte[] data = memory.get(url);
        if (data != null) {
            return data;
        }
        File file = diskFile(url);
        // file is null when there is no app context or the folder can't be created; the cache then
        // works from memory only.
        if (file == null || !file.isFile()) {
            return null;
        }
        data = readFile(file);
        if (data != null) {
            // Touching the file marks it as recently used for trimDisk's oldest-first order.
            file.setLastModified(System.currentTimeMillis());
            memory.put(url, data);
        }
        return data;
    }

    public boolean contains(String url) {
        if (url == null) {
            return false;
        }
        // This get also moves a memory entry to most recently used.
        if (memory.get(url) != null) {
            return true;
        }
        File file = diskFile(url);
        return file != null && file.isFile();
    }

    /** Forgets the URL's bytes, in memory and on disk. */
    public void remove(String url) {
        if (url == null) {
            return;
        }
        memory.remove(url);
        File file = diskFile(url);
        if (file != null) {
            file.delete();
        }
    }

    /** Keeps the bytes in memory and writes them to disk. */
    public void put(String url, byte[] data) {
        if (url == null || data == null) {
            return;
        }
        // Memory is filled first, so a failed disk write still leaves the bytes in memory.
        memory.put(url, data);
        File file = diskFile(url);
        if (file == null) {
            return;
        }
        // Written to a temp file and renamed, so get never reads a half-written file.
        File tmp = new File(file.getParentFile(), file.getName() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(data);
        } catch (IOException e) {
            tmp.delete();
            return;
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            return;
        }
        trimDisk(file.getParentFile());
    }

    private static File diskFile(String url) {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return null;
        }
        File dir = new File(context.getCacheDir(), DIR_NAME);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, key(url));
    }

    static String key(String url) {
        try {
            // MD5 gives 32 hex characters, so every URL becomes a fixed-length file name with no
            // path characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // When MD5 is unavailable, the name is the hex of the URL's hash code.
            return Integer.toHexString(url.hashCode());
        }
    }

    private static byte[] readFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length; a stream that ends early gives null rather
            // than a short array.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    return null;
                }
                off += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    /** Deletes the least recently used files until the folder is within DISK_MAX_SIZE. */
    private static void trimDisk(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // Every file in the folder counts, including any temp file.
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        if (total <= DISK_MAX_SIZE) {
            return;
        }
        // Ascending modification time: the least recently written or read files come first.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (File f : files) {
            if (total <= DISK_MAX_SIZE) {
                break;
            }
            long len = f.length();
            // Only a successful delete lowers the total; at 70 MiB with oldest files of 4 and 3
            // MiB, both go, leaving 63 MiB, and the loop stops.
            if (f.delete()) {
                total -= len;
            }
        }
    }
}
