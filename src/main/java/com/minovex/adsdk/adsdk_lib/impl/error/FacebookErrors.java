/*
 * Classifies an Audience Network failure message into an ErrorCode.
 */
package com.minovex.adsdk.adsdk_lib.impl.error;

import com.minovex.adsdk.adsdk_lib.notify.ErrorCode;

/**
 * Maps an Audience Network error message to an ErrorCode.
 */
public class FacebookErrors {
    public static ErrorCode create(String message) {
        if (message == null) return ErrorCode.Unknown;
        // Lower-cased and matched by substring in this order, so "Network timeout" gives
        // NetworkError; unmatched text gives InternalError, not Unknown.
        String m = message.toLowerCase();
        if (m.contains("no fill")) return ErrorCode.NotFill;
        if (m.contains("network")) return ErrorCode.NetworkError;
        if (m.contains("timeout")) return ErrorCode.TimerOut;
        return ErrorCode.InternalError;
    }
}
