/*
 * Immutable pair of a code and a message. For the default instance, toString gives
 * "FailureInfo(-3, timeout)".
 */
package com.minovex.adsdk.adsdk_lib.adplatform.toutiao;

/**
 * A load failure: code and message. The no-argument form is the timeout.
 */
public class FailureInfo {
    public final int code;
    public final String message;

    public FailureInfo() {
        this(AdError.ERROR_AD_TIMEOUT, "timeout");
    }

    public FailureInfo(int code, String message) {
        this.code = code;
        // A null message is stored as "", so message is never null.
        this.message = message == null ? "" : message;
    }

    @Override
    public String toString() {
        return "FailureInfo(" + code + ", " + message + ")";
    }
}
