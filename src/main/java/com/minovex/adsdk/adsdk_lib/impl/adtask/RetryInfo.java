/*
 * Carries the message and code of one failure from failWith into shouldRetry.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask;

/**
 * The failure a task is deciding whether to retry.
 */
public class RetryInfo {
    public final String message;
    public final int code;

    public RetryInfo(String message, int code) {
        this.message = message;
        this.code = code;
    }
}
