/*
 * Stateless unit conversion from server seconds to local milliseconds; for example, 1700 seconds
 * becomes 1700000 ms.
 */
package com.minovex.cloud.file;

/**
 * Converts values between the server's form and the local one.
 */
public class CloudValueConverter {

    /**
     * Server times are in seconds, local ones in milliseconds.
     */
    public static long toTimestamp(long serverSeconds) {
        return serverSeconds * 1000L;
    }
}
