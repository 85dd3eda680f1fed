/*
 * Cuts a string down to at most maxLength characters.
 */
package com.minovex.common.share;

/**
 * 截断文字，超过则用""来截断
 */
public class TextTruncateUtils {

    public static String truncate(String origin, int maxLength) {
        if (origin == null) return null;
        if (origin.length() < maxLength) return origin;

        // A negative maxLength reaches substring and throws.
        return origin.substring(0, maxLength);
    }


}
