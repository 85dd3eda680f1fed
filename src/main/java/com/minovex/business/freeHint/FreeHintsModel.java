/*
 * Enum singleton that fetches the server timestamp with a blocking OkHttp call, so it must run off
 * Android's main thread.
 */
package com.minovex.business.freeHint;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.minovex.data.repository.DataRepository;
import com.minovex.data.userdate.UserDateManager;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public enum FreeHintsModel {

    INSTANCE;

    /**
     * 同步方法获取服务器时间
     */
    public long fetchServerTime() {
        String url =  DataRepository.BASE_URL + "/paint/v1/misc/timestamp";
        Request request = new Request.Builder().get().url(url).build();
        // Any exception, such as a network failure, a null body or a "data" value that is not an
        // object with a long "timestamp", lands in the catch, which returns the launch time from
        // UserDateManager divided by 1000.
        try {
            Call call = DataRepository.getInstance().getHttpClient().newCall(request);
            Response response = FirebasePerfOkHttpClient.execute(call);
            String result = response.body().string();
            JSONObject obj = (JSONObject) new JSONObject(result).get("data");
            return obj.getLong("timestamp");
        } catch (Exception e) {
            e.printStackTrace();
            return UserDateManager.getCurLaunchTime(true) / 1000;
        }
    }
}
