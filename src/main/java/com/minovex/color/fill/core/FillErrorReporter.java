/*
 * Stores the code in the volatile ErrorCodes.lastCode before logging it, so other threads reading
 * that field see the newest code.
 */
package com.minovex.color.fill.core;

import com.debug.log.Logger;
import com.minovex.color.fill.engine.state.ErrorCodes;

/**
 * Records a fill-engine error code: it is logged and kept as the last code, which thumbnail
 * crash reports carry.
 */
public class FillErrorReporter {

    public static void report(int code) {
        ErrorCodes.lastCode = code;
        Logger.error("FillError", "code " + code);
    }
}
