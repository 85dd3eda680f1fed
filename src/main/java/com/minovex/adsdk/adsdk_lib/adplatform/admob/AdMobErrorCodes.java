/*
 * Adds a network prefix to the message AdMobErrors gives for a load error code.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.admob;

import com.minovex.adsdk.adsdk_lib.impl.error.AdMobErrors;

/**
 * Readable text of an AdMob load error code.
 */
class AdMobErrorCodes {
    static String describe(int code) {
        return "admob: " + AdMobErrors.getMessage(code);
    }
}
