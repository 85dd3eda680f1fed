/*
 * Performs GET requests for the A/B test client and returns the response body as text, or null
 * when the status is not 200 or any exception occurs. httpGet builds the URL from a base and a
 * query map through buildQuery, opens an instrumented connection with openConnection, and reads it
 * through readResponse and readBody. It then reports the elapsed time, or -1 on failure, to the
 * analytics timer. openConnection always adds locale, timezone and date headers, but it adds the
 * app identity headers only after setContext has stored a Context.
 */
package com.minovex.abtest.net;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.minovex.analyze.PbnAnalyze;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

public class AbTestHttpClient {
    /**
     * Shared by every call; while it is null, openConnection sends no User-Agent, app, version or
     * versionNum header.
     */
    private static Context appContext;

    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * Callers cannot tell a non-200 answer from a thrown exception, because both return null. The
     * timing covers the connect and the full body read.
     */
    public static String httpGet(String url, Map<String, String> map) {
        HttpURLConnection connection = null;
        String response = null;
        long currentTimeMillis = System.currentTimeMillis();
        try {
            // The "?" is appended even for a null or empty map, so the URL then ends in a bare
            // "?".
            connection = openConnection(url + "?" + buildQuery(map, "UTF-8"), "GET");
            response = readResponse(connection);
            PbnAnalyze.AbTestPerfTimings.reportBiRequest(System.currentTimeMillis() - currentTimeMillis);
        } catch (Exception e) {
            // -1 stands in the timing report for a failed request instead of a duration.
            PbnAnalyze.AbTestPerfTimings.reportBiRequest(-1L);
            e.printStackTrace();
        } finally {
            // connection stays null if openConnection itself throws, which is why it is checked
            // before disconnecting.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return response;
    }

    /**
     * Keys go in as given and only values are URL-encoded, so {q=a b} with UTF-8 gives q=a+b.
     * Parameter order follows the map's iteration order.
     */
    public static String buildQuery(Map<String, String> map, String charset) throws Exception {
        StringBuilder stringBuilder = new StringBuilder();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                stringBuilder.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), charset)).append("&");
            }
            // Drops the trailing "&" left by the loop; an empty map skips this and yields an empty
            // string.
            if (stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
        }
        return stringBuilder.toString();
    }

    public static String readResponse(HttpURLConnection httpURLConnection) throws Exception {
        String body = null;
        // Only exactly 200 produces a body, so other success codes such as 204 also give null.
        if (httpURLConnection.getResponseCode() == 200) {
            body = readBody(httpURLConnection, httpURLConnection.getInputStream());
        }
        return body;
    }

    private static String readBody(HttpURLConnection httpURLConnection, InputStream inputStream) throws Exception {
        String headerField = httpURLConnection.getHeaderField("set-cookie");
        if (!(headerField == null || headerField.trim().length() == 0)) {
        }
        // Accept-Encoding is set by hand in openConnection, so the body has to be unzipped here
        // when the server answers with gzip.
        if ("gzip".equals(httpURLConnection.getContentEncoding())) {
            // GZIPInputStream reads the gzip header when it is built, so a body wrongly labelled
            // gzip throws here and httpGet returns null.
            inputStream = new GZIPInputStream(inputStream);
        }
        return StreamStringReader.readString(inputStream, "UTF-8");
    }

    public static HttpURLConnection openConnection(String url, String method) throws Exception {
        // The connection is wrapped by Firebase Performance so its traffic is traced; nothing goes
        // out until readResponse asks for the response code.
        HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
        // Timeouts are in milliseconds: 10 s to connect and 15 s for each read.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        connection.setRequestMethod(method);
        connection.setRequestProperty("Accept-Encoding", "gzip");
        connection.setRequestProperty("platform", "android");
        // country can be an empty string when the default locale has no region.
        connection.setRequestProperty("country", Locale.getDefault().getCountry());
        connection.setRequestProperty("language", Locale.getDefault().getLanguage());
        connection.setRequestProperty("apiVersion", "1");
        connection.setRequestProperty("timezone", TimeZone.getDefault().getID());
        // Eight digits of year, month and day in the device's default time zone; Locale.US keeps
        // the digits ASCII.
        connection.setRequestProperty("today", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis())));
        if (!(appContext == null)) {
            String packageName = appContext.getPackageName();
            String versionName = getVersionName(appContext);
            connection.setRequestProperty("User-Agent", "minovex_abtest/0.9.2 " + packageName + "/" + versionName);
            connection.setRequestProperty("app", packageName);
            connection.setRequestProperty("version", versionName);
            connection.setRequestProperty("versionNum", String.valueOf(getVersionCode(appContext)));
        }
        return connection;
    }

    /**
     * Falls back to 1 when the package lookup throws.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        // On a failed lookup the literal text "null" is kept, and it is then sent in the
        // User-Agent and version headers.
        String versionName = "null";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
