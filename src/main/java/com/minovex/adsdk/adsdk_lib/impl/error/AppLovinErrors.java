/*
 * Classifies an AppLovin failure message into an ErrorCode by its text.
 */
package com.minovex.adsdk.adsdk_lib.impl.error;

import com.minovex.adsdk.adsdk_lib.notify.ErrorCode;

/**
 * Maps the messages of AppLovinSdkManager.getErrorMessage to an ErrorCode.
 */
public class AppLovinErrors {
    public static ErrorCode create(String message) {
        if (message == null) return ErrorCode.Unknown;
        // These are exact, case-sensitive matches. The zone case matches by prefix, so any text
        // after "invalid zone" still gives InvalidRequest.
        if (message.equals("no fill")) return ErrorCode.NotFill;
        if (message.equals("net work error")) return ErrorCode.NetworkError;
        if (message.equals("fetch ad timeout")) return ErrorCode.TimerOut;
        if (message.startsWith("invalid zone")) return ErrorCode.InvalidRequest;
        return ErrorCode.Unknown;
    }
}
