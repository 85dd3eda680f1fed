/*
 * The map is created on the first put, so get returns null both before any put and for a missing
 * key, and remove does nothing until then.
 */
package com.minovex.common.base;

import java.util.HashMap;

/**
 * Static in-memory key/value store for strings.
 */
public class StringStore {
    private static HashMap<String, String> values;

    public static void put(String key, String value) {
        if (values == null) {
            values = new HashMap<>();
        }
        values.put(key, value);
    }

    public static String get(String key) {
        if (values == null) {
            return null;
        }
        return values.get(key);
    }

    public static void remove(String key) {
        if (values != null) {
            values.remove(key);
        }
    }
}
