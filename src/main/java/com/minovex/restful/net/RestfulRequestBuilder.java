/*
 * Static factories, each building one OkHttp Request. All go through newBuilder, which adds the
 * platform and language headers and the stored session, so a request built before login carries no
 * session. Paths are appended to the base URL with addPathSegments, which splits on slashes. GET
 * is the default; login, logout, upload and merge are POSTs with a JSON body.
 */
package com.minovex.restful.net;

import com.minovex.library.base.GsonUtil;
import com.minovex.restful.bean.LoginRequest;

import java.util.Locale;

import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds the requests of the restful API (/restful/v1/...) on the given server base URL. Each
 * request carries the platform, the language and, once logged in, the session.
 */
public class RestfulRequestBuilder {
    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");

    /**
     * One page of a category's pictures. selected asks for the new-user test pictures as well;
     * useCache lets OkHttp answer from its cache, otherwise the server is always asked.
     */
    public static Request build(String baseUrl, String categoryKey, int pageSize, int page, boolean selected, boolean useCache, int splitFlag) {
        // page counts from 0 and offset is counted in pictures: page 2 with pageSize 30 gives
        // offset 60 and limit 30. addPathSegment escapes categoryKey, so a slash in it stays
        // inside one segment.
        HttpUrl url = HttpUrl.get(baseUrl).newBuilder()
                .addPathSegments("restful/v1/category")
                .addPathSegment(categoryKey)
                .addPathSegment("imgs")
                .addQueryParameter("offset", String.valueOf(page * pageSize))
                .addQueryParameter("limit", String.valueOf(pageSize))
                .addQueryParameter("selected", selected ? "1" : "0")
                .addQueryParameter("split", String.valueOf(splitFlag))
                .build();
        Request.Builder builder = newBuilder(url);
        if (!useCache) {
            // Skips any cached answer so the page comes from the server.
            builder.cacheControl(CacheControl.FORCE_NETWORK);
        }
        return builder.build();
    }

    public static Request buildLoginRequest(String baseUrl, LoginRequest loginRequest) {
        // The bean goes as JSON. When the answer is passed to RestfulParser, the session in its
        // header is stored for later requests.
        RequestBody body = RequestBody.create(JSON, GsonUtil.toJson(loginRequest));
        return newBuilder(url(baseUrl, "restful/v1/user/login")).post(body).build();
    }

    public static Request buildSyncRequest(String baseUrl) {
        return newBuilder(url(baseUrl, "restful/v1/user/sync")).build();
    }

    public static Request buildLogoutRequest(String baseUrl) {
        // OkHttp's post needs a body, so an empty JSON object is sent.
        return newBuilder(url(baseUrl, "restful/v1/user/logout")).post(RequestBody.create(JSON, "{}")).build();
    }

    /**
     * Answers 401 when the session has expired; otherwise the body holds the user's rights.
     */
    public static Request buildUserCheckRequest(String baseUrl) {
        return newBuilder(url(baseUrl, "restful/v1/user/check")).build();
    }

    /**
     * Uploads changed and deleted works of the logged-in user.
     */
    public static Request buildUploadRequest(String baseUrl, String json) {
        // json is sent exactly as the caller built it.
        return newBuilder(url(baseUrl, "restful/v1/user/upload")).post(RequestBody.create(JSON, json)).build();
    }

    /**
     * Sends the account state merged after a cloud sign-in.
     */
    public static Request buildMergeRequest(String baseUrl, String json) {
        return newBuilder(url(baseUrl, "restful/v1/user/merge")).post(RequestBody.create(JSON, json)).build();
    }

    public static Request buildBannerRequest(String baseUrl) {
        return newBuilder(url(baseUrl, "restful/v1/banner")).build();
    }

    /**
     * For fixed paths; HttpUrl.get throws IllegalArgumentException when baseUrl is not a valid
     * http or https URL.
     */
    private static HttpUrl url(String baseUrl, String path) {
        return HttpUrl.get(baseUrl).newBuilder().addPathSegments(path).build();
    }

    /**
     * The language is read from the default locale each time a request is built, so a locale
     * change applies from the next request on.
     */
    private static Request.Builder newBuilder(HttpUrl url) {
        Request.Builder builder = new Request.Builder().url(url)
                .header("platform", "android")
                .header("language", Locale.getDefault().getLanguage());
        String session = SessionCache.get();
        // No session header at all before login or after SessionCache.clear.
        if (session != null) {
            builder.header(SessionCache.HEADER, session);
        }
        return builder;
    }
}
