/*
 * Wraps one default-configured Gson instance. Gson is thread-safe, so all callers share it.
 */
package com.minovex.library.base;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * One shared Gson for the app (also the Retrofit converter's). Parse errors are thrown to the
 * caller as Gson's JsonSyntaxException; null or empty input parses to null.
 */
public final class GsonUtil {

    private static final Gson GSON = new Gson();

    private GsonUtil() {
    }

    public static Gson getGson() {
        return GSON;
    }

    public static String toJson(Object src) {
        return GSON.toJson(src);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GSON.fromJson(json, classOfT);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        return GSON.fromJson(json, typeOfT);
    }
}
