/*
 * Forwards a message to Logger at DEBUG level under the fixed tag "AdConfig".
 */
package com.minovex.adsdk;

import com.debug.log.Logger;

/**
 * Log of the ad config loading, under the tag "AdConfig".
 */
public class AdLogger {
    public static void log(String msg) {
        Logger.log("AdConfig", msg);
    }
}
