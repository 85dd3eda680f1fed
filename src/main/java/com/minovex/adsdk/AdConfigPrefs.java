/*
 * Reads and writes the ad config version, config name and install time in the private
 * minovex_adconfig preferences, and also reads other preference files and connectivity. isFirstRun
 * treats a missing version key as a fresh install. Because of that, recordInstallTime must run
 * before setConfigVersion stores anything if a new user is to get the current time. Once a version
 * exists, recordInstallTime copies the first-open time from the measurement preferences instead.
 * getInstallDays turns the stored time back into a 1-based day count.
 */
package com.minovex.adsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import org.json.JSONObject;

public class AdConfigPrefs {
    private static SharedPreferences getConfigPrefs(Context context) {
        return getPrefs(context,"minovex_adconfig");
    }

    private static SharedPreferences getPrefs(Context context, String prefsName){
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static void setConfigVersion(Context context, String version) {
        getConfigPrefs(context).edit().putString("minovex_adconfig_version", version).apply();
    }

    public static String getConfigVersion(Context context) {
        // "0" is returned until a config has been parsed, and the loader sends it as the old
        // version in its request.
        return getConfigPrefs(context).getString("minovex_adconfig_version", "0");
    }

    public static void setConfigName(Context context, String name) {
        getConfigPrefs(context).edit().putString("minovex_adconfig_name", name).apply();
    }

    public static String getConfigName(Context context) {
        return getConfigPrefs(context).getString("minovex_adconfig_name", "");
    }

    public static boolean isFirstRun(Context context){
        // True until setConfigVersion has run once; any stored value, even "0", makes it false.
        return !getConfigPrefs(context).contains("minovex_adconfig_version");
    }

    public static void recordInstallTime(Context context){
        /*新用户记录当前时间
        老用户取 Firebase 的首次打开时间，没有则不记录*/
        if(getConfigPrefs(context).contains("minovex_install_time_ms")){
            return;
        }

        if(!isFirstRun(context)){
            long firstOpenTime = getFirstOpenTime(context);
            // A missing first-open time gives -1 and nothing is stored, so a later call can try
            // again.
            if(firstOpenTime > 0){
                getConfigPrefs(context).edit().putLong("minovex_install_time_ms", firstOpenTime).apply();
            }
            return;
        }

        getConfigPrefs(context).edit().putLong("minovex_install_time_ms", System.currentTimeMillis()).apply();
    }

    /**
     * Returns -1 when no install time is stored or the clock reads earlier than it.
     */
    public static int getInstallDays(Context context) {
        SharedPreferences sp = getConfigPrefs(context);
        if(!sp.contains("minovex_install_time_ms")){
            return -1;
        }
        long firstOpenTime = sp.getLong("minovex_install_time_ms", 0);

        long delta = System.currentTimeMillis() - firstOpenTime;
        if (delta < 0) {
            return -1;
        }
        // 86,400,000 ms is one day, and the count is 1-based: a delta of 0 to 86,399,999 ms gives
        // 1, and exactly 86,400,000 gives 2.
        return (int) (delta / (24 * 60 * 60 * 1000) + 1);
    }

    private static long getFirstOpenTime(Context context) {
        // Reads the measurement SDK's own preferences file; a missing first_open_time key gives
        // -1.
        SharedPreferences sp = getPrefs(context, "com.google.android.gms.measurement.prefs");
        if(sp == null){
            return -1;
        }

        if(!sp.contains("first_open_time")){
            return -1;
        }
        return sp.getLong("first_open_time", -1);
    }

    /**
     * Returns the media_source field of the JSON stored under attributionId in another SDK's
     * preferences. The result is null when the key, the JSON text or that field is missing or
     * empty, or when parsing fails.
     */
    public static String getAttributionSource(Context context){
        SharedPreferences sp = getPrefs(context, "appsflyer-data");
        if(sp == null){
            return null;
        }

        if(!sp.contains("attributionId")){
            return null;
        }

        String json = sp.getString("attributionId", "");
        if(TextUtils.isEmpty(json)){
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString gives "" for a missing field, so the empty check also covers an absent
            // media_source.
            String source = jsonObject.optString("media_source");
            if(TextUtils.isEmpty(source)){
                return null;
            }
            return source;
        } catch (Exception exception){
            exception.printStackTrace();
        }
        return null;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // Relies on the active NetworkInfo: true means a network is active and reports itself
            // available, not that a server can be reached.
            return info != null && info.isAvailable();
        }
    }
}
