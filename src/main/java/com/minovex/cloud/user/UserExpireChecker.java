/*
 * Asks the server through OkHttp's asynchronous enqueue whether the signed-in user's session is
 * still valid. check is the throttled path: it skips while a request is in flight or within 10
 * seconds of the last completed one, and on a 401 it signs the user out through CloudUserHelper.
 * checkForResult always sends and reports the outcome through three callbacks. Both paths share
 * requestRunning and lastCheckTime.
 */
package com.minovex.cloud.user;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.debug.log.Logger;
import com.minovex.data.repository.DataRepository;
import com.minovex.restful.net.RestfulRequestBuilder;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

final class UserExpireChecker {

    /**
     * Set when a request is sent and cleared in every callback; it is written on OkHttp callback
     * threads and read by callers, hence volatile.
     */
    private static volatile boolean requestRunning = false;

    /**
     * Holds the completion time, not the send time, of the last request; its starting value of 0
     * lets the first check through.
     */
    private static long lastCheckTime;


    /**
     * 方法是 异步的 okhttp call enqueue 机制.
     */
    static void check() {
        Logger.debug("UserExpireChecker", "check");

        long current = System.currentTimeMillis();
        if (requestRunning) {
            Logger.debug("UserExpireChecker", "skip, request running");
            return;
        }

        // Example: a request that finished at 50,000 ms blocks a check at 55,000 ms, and a check
        // at 60,000 ms goes ahead.
        if (current - lastCheckTime < 10000) {
            Logger.debug("UserExpireChecker", "skip, too frequency");
            return;
        }

        Logger.info("UserExpireChecker", "send request");
        enqueueRequest();
    }

    /**
     * Ignores requestRunning and the 10-second window but still sets both, so its request also
     * holds off a following check.
     */
    static void checkForResult(Runnable onSuccess, Runnable onFail, Runnable onExpired) {
        Logger.debug("UserExpireChecker", "checkForResult");

        Logger.info("UserExpireChecker", "send request");

        enqueueRequestWithCallbacks(onSuccess, onFail, onExpired);
    }


    private static void enqueueRequest() {
        requestRunning = true;

        Request request = RestfulRequestBuilder.buildUserCheckRequest(DataRepository.BASE_URL);
        FirebasePerfOkHttpClient.enqueue(DataRepository.getInstance().getHttpClient().newCall(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.warn("UserExpireChecker", "fail");
                lastCheckTime = System.currentTimeMillis();
                requestRunning = false;
            }

            @Override
            public void onResponse(Call call, Response response) {
                // 401 means the session has expired: the user is cleared and told.
                if (response.code() == 401) {
                    CloudUserHelper.handleUserExpired();
                }
                // The body goes to updateRights even on a 401, and it is read before close because
                // close releases it.
                try {
                    if (response.body() != null) {
                        UserRightsManager.INSTANCE.updateRights(response.body().string());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                response.close();

                Logger.debug("UserExpireChecker", "resp");
                lastCheckTime = System.currentTimeMillis();
                requestRunning = false;
            }
        });
    }



    public static void enqueueRequestWithCallbacks(Runnable onSuccess, Runnable onFail, Runnable onExpired) {
        requestRunning = true;

        Request request = RestfulRequestBuilder.buildUserCheckRequest(DataRepository.BASE_URL);
        FirebasePerfOkHttpClient.enqueue(DataRepository.getInstance().getHttpClient().newCall(request), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.warn("UserExpireChecker", "fail");
                lastCheckTime = System.currentTimeMillis();
                requestRunning = false;

                onFail.run();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only the status code is used after this, and it stays on the Response after
                // close.
                response.close();

                Logger.debug("UserExpireChecker", "resp");
                lastCheckTime = System.currentTimeMillis();
                requestRunning = false;

                // A 401 means the session has expired; any other non-2xx status counts as a
                // failure, the same as a network error.
                if (response.code() == 401) {
                    onExpired.run();
                } else {
                    if (response.isSuccessful()) {
                        onSuccess.run();
                    } else {
                        onFail.run();
                    }
                }
            }
        });
    }


}
