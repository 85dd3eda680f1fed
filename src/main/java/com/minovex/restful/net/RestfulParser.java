/*
 * Every restful answer passes through parse. It first stores any session header, then checks the
 * HTTP status and body, then lets Gson build the bean. The callback is told onParsed or onError.
 * The two-argument form passes none, so failures there are silent and show only as a null result.
 */
package com.minovex.restful.net;

import com.debug.log.Logger;
import com.minovex.library.base.GsonUtil;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Turns a restful answer into its bean. Returns null, and closes the response, when the HTTP
 * status is not 2xx, there is no body, or the body is not the expected JSON. A session handed out
 * in the answer's header is kept for the next requests.
 */
public class RestfulParser {

    public static <T> T parse(Response response, Class<T> clazz) {
        return parse(response, clazz, null);
    }

    public static <T> T parse(Response response, Class<T> clazz, ParseCallback callback) {
        try {
            // Read before the status check, so a session sent with an error answer is still
            // stored.
            String session = response.header(SessionCache.HEADER);
            if (session != null && !session.isEmpty()) {
                SessionCache.set(session);
            }
            if (!response.isSuccessful()) {
                if (callback != null) {
                    callback.onError(response.code(), "httpcode=" + response.code());
                }
                return null;
            }
            ResponseBody body = response.body();
            if (body == null) {
                if (callback != null) {
                    callback.onError(response.code(), "null body");
                }
                return null;
            }
            // body.string() reads the whole body. Text that is not valid JSON for clazz throws and
            // is caught below; an empty body makes Gson return null.
            T bean = GsonUtil.getGson().fromJson(body.string(), clazz);
            if (callback != null) {
                if (bean == null) {
                    callback.onError(response.code(), "empty body");
                } else {
                    callback.onParsed(bean);
                }
            }
            return bean;
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(response.code(), e.getMessage());
            }
            return null;
        } finally {
            // Runs on every path, so callers must not read the response after parse returns.
            response.close();
        }
    }

    /**
     * Told of the outcome of a parse; by default it logs failures.
     */
    public static class ParseCallback {
        /**
         * Does nothing by default; override it to act on the bean, the same object parse returns.
         */
        public void onParsed(Object bean) {
        }

        public void onError(int httpCode, String message) {
            Logger.warn("RestfulParser", "parse failed " + httpCode + " " + message);
        }
    }
}
