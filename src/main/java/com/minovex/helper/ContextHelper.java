/*
 * Declares one static method taking a Context value and a string key.
 */
package com.minovex.helper;

import android.content.Context;

public class ContextHelper {

    public static void setContextValue(Context value, String key) {
    }
}
