/*
 * create never returns, because every call throws a RuntimeException.
 */
package com.minovex.business.tiktok;

public class TiktokUnsupportedFactory {

    public static TiktokSupport create() {
        throw new RuntimeException("Tiktok not support gp");
    }

}
