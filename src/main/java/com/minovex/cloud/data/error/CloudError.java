/*
 * Value holder for a failed upload or merge. The step code is fixed at construction, errorCode is
 * set afterwards and may stay null, and toString prints both.
 */
package com.minovex.cloud.data.error;

/**
 * A failed cloud upload or merge, for the sync analytics: the step that failed (code) and the
 * server or task error it ended with (errorCode, e.g. "ERR_2").
 */
public class CloudError {
    public final int code;
    public String errorCode;

    public CloudError(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "CloudError{" + code + ", " + errorCode + "}";
    }
}
