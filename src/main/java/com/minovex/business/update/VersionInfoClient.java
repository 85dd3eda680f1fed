/*
 * Fetches a remote config over HTTP with OkHttp and turns its force-update version and update tips
 * into a VersionInfo, handed to a consumer on the main thread. The public fetch cancels any
 * earlier request, the private static fetch builds, enqueues and parses the request, and
 * FetchCallback carries the result back. The destroy flag and the last Call are the shared state:
 * destroy cancels the pending call and makes later successes get dropped. VersionInfo compares the
 * fetched version with the fixed string 2.11.2.
 */
package com.minovex.business.update;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.debug.log.Logger;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.minovex.App;
import com.minovex.common.share.TodayUtils;
import com.minovex.library.base.GsonUtil;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.nio.charset.IllegalCharsetNameException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class VersionInfoClient {

    private static final String TAG = "VersionInfoClient";
    /**
     * Holds the most recent request, which is replaced on each fetch and cancelled by destroy.
     */
    private Call mLastCall;
    private boolean destroy;

    public void fetch(String host, Consumer<VersionInfo> consumer) {
        // A cancelled call that has not yet delivered a response is reported through onFailure,
        // which here only prints the stack trace.
        if (mLastCall != null) {
            mLastCall.cancel();
        }
        mLastCall = fetch("paint.by.number.pixel.art.coloring.drawing.puzzle", "2.11.2", 1013, host, new FetchCallback() {
            @Override
            public void onSuccess(RemoteConfigBean respData) {
                // Any missing piece (a destroyed client, a null bean, a non-ok status or a null
                // config) ends the fetch silently, and the consumer is not called.
                if (destroy) {
                    return;
                }
                if (respData == null) {
                    return;
                }
                if (!respData.isOk()) {
                    return;
                }
                RemoteConfigBean.Config config = respData.getConfig();
                if (config == null) {
                    return;
                }
                VersionInfo info = new VersionInfo();
                info.version = config.getForceUpdateVersion();
                info.desc = config.getUpdateTips();
                // OkHttp runs callbacks on its own worker threads, so delivery is posted to the
                // main looper.
                new Handler(Looper.getMainLooper()).post(() -> {
                    deliver(consumer, info);
                });
            }

            private void deliver(Consumer consumer, VersionInfo info) {
                // Consumer.accept may throw checked exceptions, and these are printed, not passed
                // on.
                try {
                    consumer.accept(info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
            }
        });
    }

    public void destroy() {
        destroy = true;
        if (mLastCall != null) {
            mLastCall.cancel();
        }
    }

    private static Call fetch(@NonNull String appId, String version, int versionNum, String host, @NonNull FetchCallback callback) {
        Context app = App.getInstance();
        Resources resources = app.getResources();
        // Country and language come from the app's current configuration locale and travel as
        // headers.
        String country = resources.getConfiguration().locale.getCountry();
        String lang = resources.getConfiguration().locale.getLanguage();
        StringBuilder url = new StringBuilder()
                .append("/matrix/adconfig/getADConfig")
                .append("?configVersion=0")
                .append("&app=").append("paint.by.number.pixel.art.coloring.drawing.puzzle");
        Request request = new Request.Builder()
                .url(host + url.toString())
                .get()
                .addHeader("app", appId)
                .addHeader("country", country)
                .addHeader("language", lang)
                .addHeader("version", version)
                .addHeader("versionNum", String.valueOf(versionNum))
                .addHeader("today", TodayUtils.getToday())
                .addHeader("platform", "android")
                .addHeader("apiVersion", "1")
                .build();
        OkHttpClient client = new OkHttpClient.Builder()
                .build();
        Call call = client.newCall(request);
        // The FirebasePerfOkHttpClient wrapper enqueues the call so Firebase Performance can
        // record it, and the Call is returned so the caller can cancel it.
        FirebasePerfOkHttpClient.enqueue(call, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String responseStr = null;
                try {
                    ResponseBody body = response.body();
                    if (body != null) {
                        responseStr = body.string();
                    }
                } catch (IOException | IllegalCharsetNameException e) {
                    e.printStackTrace();
                }
                // A read failure leaves responseStr null and an empty body leaves it empty, and
                // both end as the "Config is null !" error.
                if (TextUtils.isEmpty(responseStr)) {
                    callback.onError(new Throwable("Config is null !"));
                    return;
                }

                Logger.log(TAG, "onResponse", responseStr);

                RemoteConfigBean configBean;
                // Malformed JSON is reported as "Bad config !" instead of propagating.
                try {
                    configBean = GsonUtil.fromJson(responseStr, RemoteConfigBean.class);
                } catch (Exception e) {
                    callback.onError(new Throwable("Bad config !"));
                    return;
                }

                callback.onSuccess(configBean);
            }
        });

        return call;
    }

    public static class VersionInfo {

        public String version;
        public String desc = "";

        /**
         * Compares the first three dot-separated numbers against 2.11.2 in order. "2.12.0" gives 2
         * equal to 2, then 12 greater than 11, so it returns true; "2.11.2" is equal throughout
         * and falls through to false. "2.11" runs out of parts at index 2, and a non-numeric part
         * fails to parse; both exceptions are caught and give false, while "3" returns true at the
         * first part.
         */
        public boolean isVersionLargerThanCurrent() {
            if (TextUtils.isEmpty(version)) {
                return false;
            }
            try {
                String[] a = version.split("\\.");
                String[] b = "2.11.2".split("\\.");
                for (int i = 0; i < 3; i++) {
                    int ia = Integer.valueOf(a[i]);
                    int ib = Integer.valueOf(b[i]);
                    if (ia > ib) {
                        return true;
                    } else if (ia < ib) {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    private interface FetchCallback {
        void onSuccess(RemoteConfigBean respData);

        void onError(Throwable error);
    }

}
