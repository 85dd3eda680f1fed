/*
 * A null-tolerant string check with no state; only the length is tested, never the characters.
 */
package com.minovex.library.base;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null and "". Blank text such as " " is not empty.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
