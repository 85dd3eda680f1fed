/*
 * Fetches the server's update answer over HTTP and hands it to the caller on the main thread,
 * unless a prompt was recorded less than a day earlier. fetch compares the time stored by
 * setUpdateDialogShowed with the clock, builds a GET carrying the installed version name and code
 * plus platform and language headers, and enqueues it on the shared OkHttp client. The running
 * Call and a cancelled flag are shared with cancel(), which can stop the request or suppress a
 * response still waiting to be delivered. Failures and unparseable answers end silently, and the
 * callback is not called.
 */
package com.minovex.business.update;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.abtest.net.AbTestHttpClient;
import com.minovex.business.update.v2.AppVersionClient;
import com.minovex.data.repository.DataRepository;
import com.minovex.library.base.Prefs;
import com.minovex.restful.bean.UpdateResp;
import com.minovex.restful.net.RestfulParser;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Update check against the server (GET restful/v1/update with the installed version); the server
 * answers whether a newer version is out and the text to show. After the prompt was shown the
 * check is skipped for a day.
 */
public class AppVersionClientImp implements AppVersionClient {

    /**
     * Wall-clock milliseconds of the last shown prompt; the default 0 means never shown, so fetch
     * goes ahead.
     */
    static final String KEY_DIALOG_SHOWN_AT = "update_dialog_shown_at";
    private static final String KEY_DOWNLOADED_FILE = "update_downloaded_file";
    /**
     * 24 × 3600 × 1000 = 86,400,000 ms, one day.
     */
    static final long SHOW_INTERVAL = 24L * 3600 * 1000;

    /**
     * Bound to the main looper, so the callback runs on the main thread even though OkHttp
     * delivers responses on its own threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because fetch and cancel run on the caller's thread while the response and the
     * posted runnable read these on other threads.
     */
    private volatile Call call;
    private volatile boolean cancelled;

    public static AppVersionClientImp create() {
        return new AppVersionClientImp();
    }

    @Override
    public void fetch(Consumer<UpdateResp> callback) {
        long shownAt = Prefs.getLong(KEY_DIALOG_SHOWN_AT, 0L);
        long now = System.currentTimeMillis();
        // Example: shownAt = 1,000,000 and now = 4,600,000 gives 3,600,000, under 86,400,000, so
        // the check is skipped and the callback is not called. A negative difference, a stored
        // time ahead of the clock, does not block the check.
        if (shownAt > 0 && now - shownAt >= 0 && now - shownAt < SHOW_INTERVAL) {
            Logger.debug("AppVersionClient", "update prompt shown lately, check skipped");
            return;
        }
        // Cleared so that a fetch after an earlier cancel() can deliver again.
        cancelled = false;
        HttpUrl url = HttpUrl.get(DataRepository.BASE_URL).newBuilder()
                .addPathSegments("restful/v1/update")
                .addQueryParameter("version", AbTestHttpClient.getVersionName(App.getInstance()))
                .addQueryParameter("versionCode", String.valueOf(AbTestHttpClient.getVersionCode(App.getInstance())))
                .build();
        Request request = new Request.Builder().url(url)
                .header("platform", "android")
                .header("language", Locale.getDefault().getLanguage())
                .build();
        Call c = DataRepository.getInstance().getHttpClient().newCall(request);
        // Stored before enqueueing so cancel() can reach the call while it runs; a later fetch
        // overwrites it, so cancel() stops only the latest call.
        call = c;
        c.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Only logged: on a network failure, or after cancel(), the callback is not
                // called.
                Logger.warn("AppVersionClient", "update check failed", e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // A null parse result ends the same way as a failure, with no callback.
                UpdateResp resp = RestfulParser.parse(response, UpdateResp.class);
                if (resp == null) {
                    return;
                }
                mainHandler.post(() -> {
                    // The flag is read on the main thread at delivery time, so cancel() between
                    // the response arriving and this runnable running still suppresses the
                    // callback.
                    if (!cancelled && callback != null) {
                        callback.accept(resp);
                    }
                });
            }
        });
    }

    @Override
    public void cancel() {
        cancelled = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    @Override
    public void setUpdateDialogShowed() {
        // Starts the one-day window that fetch checks.
        Prefs.putLong(KEY_DIALOG_SHOWN_AT, System.currentTimeMillis());
    }

    /**
     * The update package a store-less channel downloaded; the gp build downloads none, so null.
     */
    public String getLastDownloadedFilePath() {
        return Prefs.getString(KEY_DOWNLOADED_FILE, null);
    }
}
