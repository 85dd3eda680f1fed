/*
 * Names the reasons an ad task can fail, each with a fixed number and a short text.
 */
package com.minovex.adsdk.adsdk_lib.notify;

/**
 * Why an ad task has no ad. code and message go into the telemetry status text.
 */
public enum ErrorCode {
    /**
     * The numbers follow declaration order, so each code equals its ordinal, e.g. Unknown is 7.
     */
    None(0, "none"),
    NotFill(1, "no fill"),
    NetworkError(2, "network error"),
    InvalidRequest(3, "invalid request"),
    InternalError(4, "internal error"),
    TimerOut(5, "timeout"),
    TimerOutNotRetry(6, "timeout, no retry"),
    Unknown(7, "unknown");

    public final int code;
    public final String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
