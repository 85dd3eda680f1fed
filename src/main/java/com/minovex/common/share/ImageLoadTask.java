/*
 * Picks a GifDrawable from a local file or from the bytes of a url, and turns every exception into
 * a null result. Downloads go through one OkHttpClient that is created on first use and shared by
 * all tasks. The whole response body is buffered in memory before it is decoded. When the task is
 * cancelled, onCancelled recycles whatever was decoded instead of passing it to the callback.
 */
package com.minovex.common.share;

import android.os.AsyncTask;

import androidx.core.util.Consumer;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import pl.droidsonroids.gif.GifDrawable;

/**
 * Decodes an animated picture off the main thread from a local file or a url and hands the
 * GifDrawable to the callback on the main thread; null when it could not be loaded. A cancelled
 * task delivers nothing.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, GifDrawable> {
    /** Two decoder threads shared by the lists. */
    public static final Executor EXECUTOR = Executors.newFixedThreadPool(2);
    /**
     * Same two-thread pool as EXECUTOR under a second name.
     */
    public static final Executor executor = EXECUTOR;
    private static OkHttpClient client;

    private final Object source;
    private final Consumer<GifDrawable> callback;

    public ImageLoadTask(File file, Consumer<GifDrawable> callback) {
        this.source = file;
        this.callback = callback;
    }

    public ImageLoadTask(String url, Consumer<GifDrawable> callback) {
        this.source = url;
        this.callback = callback;
    }

    @Override
    protected GifDrawable doInBackground(Void... voids) {
        try {
            if (source instanceof File) {
                File file = (File) source;
                // A missing file gives null without throwing.
                return file.exists() ? new GifDrawable(file) : null;
            }
            if (source == null) {
                return null;
            }
            // Any other source is a url string; a failed download or decode falls into the catch
            // and yields null.
            return new GifDrawable(download((String) source));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Synchronized so that two pool threads making their first download at the same time build
     * only one client.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    private static byte[] download(String url) throws Exception {
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = client().newCall(request).execute()) {
            ResponseBody body = response.body();
            // A non-2xx status or an absent body throws, which doInBackground turns into null.
            if (!response.isSuccessful() || body == null) {
                throw new IllegalStateException("http " + response.code());
            }
            try (InputStream in = body.byteStream()) {
                java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                // Copies 8 KB chunks until read returns -1 at the end of the stream.
                while ((n = in.read(buf)) != -1) {
                    bos.write(buf, 0, n);
                }
                return bos.toByteArray();
            }
        }
    }

    @Override
    protected void onPostExecute(GifDrawable gifDrawable) {
        if (callback != null) {
            callback.accept(gifDrawable);
        }
    }

    @Override
    protected void onCancelled(GifDrawable gifDrawable) {
        if (gifDrawable != null) {
            gifDrawable.recycle();
        }
    }
}
