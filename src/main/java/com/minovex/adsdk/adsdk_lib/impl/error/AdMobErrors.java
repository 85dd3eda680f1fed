/*
 * Turns AdMob's numeric load error codes into log text and into the SDK's ErrorCode; both switches
 * use the same table of codes.
 */
package com.minovex.adsdk.adsdk_lib.impl.error;

import com.minovex.adsdk.adsdk_lib.notify.ErrorCode;

/**
 * AdMob load error codes: 0 internal error, 1 invalid request, 2 network error, 3 no fill.
 */
public class AdMobErrors {
    public static String getMessage(int code) {
        switch (code) {
            case 0:
                return "internal error";
            case 1:
                return "invalid request";
            case 2:
                return "network error";
            case 3:
                return "no fill";
            default:
                // Unlisted codes come back as the number itself, e.g. 7 gives "7".
                return "" + code;
        }
    }

    /**
     * message is never read. Only the code picks the result, and any code outside 0 to 3 gives
     * Unknown.
     */
    public static ErrorCode create(String message, int code) {
        switch (code) {
            case 0:
                return ErrorCode.InternalError;
            case 1:
                return ErrorCode.InvalidRequest;
            case 2:
                return ErrorCode.NetworkError;
            case 3:
                return ErrorCode.NotFill;
            default:
                return ErrorCode.Unknown;
        }
    }
}
