/*
 * Reads values from config JSON objects, tolerating a null object, missing keys and loose types by
 * falling back to a default.
 */
package com.minovex.adsdk.adsdk_lib.impl.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lenient readers for the ad config. None of them throws; a missing or mistyped value gives the
 * default.
 */
public class JsonUtils {
    /**
     * Accepts true/false, the numbers 1/0 (only 1 is true) and the strings "true"/"false"/"1"/"0".
     */
    public static boolean optBoolean(JSONObject json, String key, boolean defValue) {
        if (json == null || !json.has(key)) return defValue;
        Object value = json.opt(key);
        if (value instanceof Boolean) return (Boolean) value;
        // intValue truncates, so 1.9 counts as true and 2 counts as false.
        if (value instanceof Number) return ((Number) value).intValue() == 1;
        if (value instanceof String) {
            // Trimmed first, so " TRUE " is true; text such as "yes" falls through to the default.
            String s = ((String) value).trim();
            if (s.equalsIgnoreCase("true") || s.equals("1")) return true;
            if (s.equalsIgnoreCase("false") || s.equals("0")) return false;
        }
        return defValue;
    }

    public static boolean getBoolean(JSONObject json, String key, boolean defValue) {
        // Same reading as optBoolean, under a second name.
        return optBoolean(json, key, defValue);
    }

    /**
     * "" when missing or null.
     */
    public static String getString(JSONObject json, String key) {
        // isNull also covers a missing key. Without it an explicit JSON null would be read as the
        // text "null"; non-string values come back as their text, e.g. 5 gives "5".
        if (json == null || json.isNull(key)) return "";
        return json.optString(key, "");
    }

    /**
     * null when missing or not an array.
     */
    public static JSONArray getJSONArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    public static int getInt(JSONObject json, String key, int defValue) {
        // optInt also coerces numeric strings and truncates doubles, e.g. "7" gives 7 and 2.9
        // gives 2.
        return json == null ? defValue : json.optInt(key, defValue);
    }
}
