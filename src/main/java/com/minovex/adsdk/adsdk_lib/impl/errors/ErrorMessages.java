/*
 * Formats an ErrorCode as text for logs.
 */
package com.minovex.adsdk.adsdk_lib.impl.errors;

import com.minovex.adsdk.adsdk_lib.notify.ErrorCode;

/**
 * Readable text of an ErrorCode for logs.
 */
public class ErrorMessages {
    public static String describe(ErrorCode code) {
        if (code == null) return "unknown error";
        // NotFill, for example, gives "no fill(1)".
        return code.message + "(" + code.code + ")";
    }
}
