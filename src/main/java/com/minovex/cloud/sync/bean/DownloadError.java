/*
 * Value holder for a failed download; the check code is fixed at construction, while msg is filled
 * in later and may stay null.
 */
package com.minovex.cloud.sync.bean;

/**
 * A failed cloud download (sync request), for the sync analytics: which check failed (code, 100 to
 * 109) and its message.
 */
public class DownloadError {
    public final int code;
    public String msg;

    public DownloadError(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "DownloadError{" + code + ", " + msg + "}";
    }
}
