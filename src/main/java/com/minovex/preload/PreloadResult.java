/*
 * Carries the outcome of one preload: code 0 with a CachedFile describing the downloaded file, or
 * a nonzero code with the exception behind it. Only the two factory methods create instances.
 */
package com.minovex.preload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

public final class PreloadResult {

    @Nullable
    public CachedFile cachedFile;
    public int code;
    @Nullable
    public Exception exception;

    public static class CachedFile {
        @NonNull
        public final String url;
        @NonNull
        public final File file;
        /**
         * In PreloadTask this is the temp file's length, measured after the download finishes.
         */
        public final long length;
        @NonNull
        public final String etag;

        public CachedFile(@NonNull String url, @NonNull File file, long length, @NonNull String etag) {
            this.url = url;
            this.file = file;
            this.length = length;
            this.etag = etag;
        }

    }

    private PreloadResult() {
    }

    public final boolean isSuccess() {
        return code == 0;
    }

    /**
     * Rejects code 0 so that isSuccess holds only for results built by success.
     */
    public static PreloadResult failure(int code, @NonNull Exception e) {
        if (code == 0) {
            throw new RuntimeException("0 is success code");
        }
        PreloadResult res = new PreloadResult();
        res.code = code;
        res.exception = e;
        return res;
    }

    public static PreloadResult success(String url, File file, String etag, long length) {
        PreloadResult res = new PreloadResult();
        res.cachedFile = new CachedFile(url, file, length, etag);
        res.code = 0;
        return res;
    }

}
