/*
 * Logs a third-party identity into the app's REST server and then downloads the user's sync data.
 * login asks the ThirdPartyLogin for a token. postLogin sends that token with the user id, guest
 * id and server platform name. A valid LoginResponse goes to the login consumer, and then
 * fetchBadges requests the sync payload and hands a LoginSession to the session consumer. Every
 * failure becomes a TLoginException with a stage-specific code, and sync failures are also
 * reported to analytics as a numbered DownloadError. cancel stops both HTTP calls, and pending
 * callbacks then return early. The static logout ends the server session and clears local user
 * state whatever the response.
 */
package com.minovex.business.self.login;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.debug.log.Logger;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.self.login.bean.ThirdPartyLogin;
import com.minovex.business.self.login.bean.ThirdPlatform;
import com.minovex.cloud.sync.bean.DownloadError;
import com.minovex.cloud.user.CloudUserHelper;
import com.minovex.cloud.user.UserRightsManager;
import com.minovex.data.repository.DataRepository;
import com.minovex.library.base.GsonUtil;
import com.minovex.restful.bean.LoginRequest;
import com.minovex.restful.bean.LoginResponse;
import com.minovex.restful.bean.ResponseStatus;
import com.minovex.restful.bean.sync.SignInRequest;
import com.minovex.restful.bean.sync.SyncResponse;
import com.minovex.restful.net.RestfulParser;
import com.minovex.restful.net.RestfulRequestBuilder;
import com.minovex.restful.net.SessionCache;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PbnLoginLogic {

    /**
     * Volatile because cancel runs on the caller's thread while OkHttp callbacks read the flag on
     * network threads.
     */
    private volatile boolean cancelled = false;

    /**
     * Volatile for the same reason; cancel swaps these for no-op consumers rather than nulling
     * them.
     */
    private volatile Consumer<LoginData> loginSuccessCallback;
    private volatile Consumer<TLoginException> errorCallback;

    /**
     * Not replaced by cancel; the cancelled checks are what keep it from running after a cancel.
     */
    private Consumer<LoginSession> sessionCallback;

    /**
     * Kept so that a repeat login, or cancel, can stop the request in flight.
     */
    private Call loginCall;
    private Call sessionCall;


    public PbnLoginLogic(
            @NonNull Consumer<LoginData> loginSuccessCallback,
            @NonNull Consumer<LoginSession> sessionCallback,
            @NonNull Consumer<TLoginException> errorCallback) {
        this.loginSuccessCallback = loginSuccessCallback;
        this.errorCallback = errorCallback;
        this.sessionCallback = sessionCallback;
    }

    /**
     * Asynchronous; results arrive only through the constructor's consumers.
     */
    public void login(ThirdPartyLogin loginInfo) {
        requestLogin(loginInfo);
    }

    /**
     * Every callback path checks cancelled first, because the consumers are replaced with no-ops
     * here and a cancelled call can still reach onFailure.
     */
    public void cancel() {
        cancelled = true;
        if(loginCall != null){
            loginCall.cancel();
        }
        if(sessionCall != null){
            sessionCall.cancel();
        }
        loginSuccessCallback = data -> { };
        sessionCall = null;
        errorCallback = error -> { };
    }

    private void requestLogin(ThirdPartyLogin loginInfo) {

        // fetchToken reports back through a callback, and both paths check the flag because cancel
        // may happen while the token is being fetched.
        loginInfo.fetchToken(new ThirdPartyLogin.LoginCallback() {
            @Override
            public void onSuccess(ThirdPartyLogin loginInfo, String token) {

                if(cancelled){
                    return;
                }

                postLogin(loginInfo, token);

            }

            @Override
            public void onError(TLoginException error) {
                if(cancelled){
                    return;
                }
                errorCallback.accept(error);
            }
        });


    }

    /**
     * google and facebook both map to the server name "firebase", while wechat and qq keep their
     * own names; any other platform throws.
     */
    private static String toServerPlatform(ThirdPlatform platform) {
        switch (platform) {
            case wechat: return "weixin";
            case qq: return "qq";
            case google: return "firebase";
            case facebook: return "firebase";
            default: {
                throw new RuntimeException("Platform Not Implement:" + platform.name());
            }
        }
    }

    /**
     * Cancels any previous login call so that only the newest request can deliver a result.
     */
    private void postLogin(ThirdPartyLogin userInfo, String token) {
        if (loginCall != null) {
            loginCall.cancel();
        }

        LoginRequest loginReq = new LoginRequest();
        loginReq.setToken(token);
        loginReq.setUid(userInfo.getUserId());
        loginReq.setGuestUserId(CloudUserHelper.getGuestUserId());
        loginReq.setPlatform(toServerPlatform(userInfo.getPlatform()));
        Request loginHttpRequest = RestfulRequestBuilder.buildLoginRequest(DataRepository.BASE_URL, loginReq);

        // Built from the shared repository client. FirebasePerfOkHttpClient.enqueue runs it
        // asynchronously while recording network metrics, so the callbacks arrive on an OkHttp
        // thread.
        loginCall = DataRepository.getInstance().getHttpClient().newCall(loginHttpRequest);
        FirebasePerfOkHttpClient.enqueue(loginCall,new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

                if(cancelled){
                    return;
                }

                Logger.warn("PbnLoginLogic", "onFailure");
                e.printStackTrace();
                TLoginException loginException = new TLoginException();
                loginException.code = TLoginException.R_PBN_SIGN_REQ_EXCEPITON;

                // The message is taken from the cause when there is one, else from the IOException
                // itself.
                if (e.getCause() != null) {
                    loginException.msg = e.getCause().getMessage();
                } else {
                    loginException.msg = e.getMessage();
                }
                errorCallback.accept(loginException);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

                if(cancelled){
                    return;
                }


                // A null parse result gets decode code 0. A response that parsed but failed, or
                // lacks data, or lacks a user gets decode code 1, with a message naming the first
                // problem found. For example, a failed status with code 401 and message "expired"
                // gives "401:expired".
                LoginResponse loginResponse = RestfulParser.parse(response, LoginResponse.class);

                if (loginResponse == null) {
                    TLoginException loginException = new TLoginException();
                    loginException.code = TLoginException.R_PBN_SIGN_RESP_DECODE_ERR_0;
                    loginException.msg = "decode body err";
                    errorCallback.accept(loginException);
                    return;
                }

                if (!loginResponse.isSuccess() || loginResponse.getData() == null || loginResponse.getData().getUser() == null) {
                    TLoginException loginException = new TLoginException();
                    loginException.code = TLoginException.R_PBN_SIGN_RESP_DECODE_ERR_1;
                    if (!loginResponse.isSuccess()) {
                        if (loginResponse.getStatus() == null) {
                            loginException.msg = "null status";
                        } else {
                            loginException.msg = loginResponse.getStatus().getCode() + ":" + loginResponse.getStatus().getMessage();
                        }

                    } else {
                        if (loginResponse.getData() == null) {
                            loginException.msg = "null data";
                        } else {
                            loginException.msg = "null uinfo";
                        }

                    }
                    errorCallback.accept(loginException);
                    return;
                }


                // The login consumer fires before the sync request, so one login yields two
                // successes: LoginData now and a LoginSession later.
                LoginData loginData = new LoginData(loginResponse, userInfo);

                loginSuccessCallback.accept(loginData);

                fetchBadges(loginData);

            }
        });
    }

    private void fetchBadges(LoginData loginData) {
        if(sessionCall != null){
            sessionCall.cancel();
        }
        // A sync time of zero or less skips the request and delivers a session with null badges,
        // so the session consumer still fires once.
        if (loginData.response.getData().getSyncTime() <= 0L) {
            LoginSession loginSession = new LoginSession(loginData, null);
            sessionCallback.accept(loginSession);
            return;
        }

        // Each sync failure below sends its TLoginException and then reports a DownloadError to
        // the download-fail tracker. The numbers run from 100 for a transport failure to 109 for a
        // failed status.
        Request request = RestfulRequestBuilder.buildSyncRequest(DataRepository.BASE_URL);
        sessionCall = DataRepository.getInstance().getHttpClient().newCall(request);
        FirebasePerfOkHttpClient.enqueue(sessionCall,new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if(cancelled){
                    return;
                }
                e.printStackTrace();

                String message;
                if (e.getCause() != null) {
                    message = e.getCause().getMessage();
                } else {
                    message = e.getMessage();
                }
                TLoginException loginException = new TLoginException(e);
                loginException.code = TLoginException.R_PBN_SYNC_REQ_EXCEPTION;
                loginException.msg = message;
                errorCallback.accept(loginException);
                DownloadError downloadError = new DownloadError(100);
                downloadError.msg = message;

                PbnAnalyze.DataSyncTracker.reportDownloadFail(downloadError);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if(cancelled){
                    return;
                }

                // A non-2xx response is closed here because its body is never read.
                if (!response.isSuccessful()) {
                    int code = response.code();
                    response.close();
                    TLoginException loginException = new TLoginException();
                    loginException.code = TLoginException.R_PBN_SYNC_RESP_FAIL;
                    loginException.msg = "httpcode=" + code;
                    errorCallback.accept(loginException);
                    DownloadError downloadError = new DownloadError(101);
                    downloadError.msg = "httpcode=" + response.code();

                    PbnAnalyze.DataSyncTracker.reportDownloadFail(downloadError);
                    return;
                }

                ResponseBody body = response.body();
                if (body == null) {
                    response.close();
                    TLoginException loginException = new TLoginException();
                    loginException.code = TLoginException.R_PBN_SYNC_RESP_ERR;
                    loginException.msg = "null body";
                    errorCallback.accept(loginException);
                    DownloadError downloadError = new DownloadError(102);
                    downloadError.msg = "null body";

                    PbnAnalyze.DataSyncTracker.reportDownloadFail(downloadError);
                    return;
                }

                // body.string reads the whole payload into memory. The same text is parsed twice:
                // once as a JSONObject to get the raw badge array, and once by Gson into
                // SyncResponse.
                String content = body.string();
                response.close();
                JSONObject json;
                try {
                    json = new JSONObject(content);
                } catch (JSONException e) {
                    e.printStackTrace();
                    String message;
                    if (e.getCause() != null) {
                        message = e.getCause().getMessage();
                    } else {
                        message = e.getMessage();
                    }
                    TLoginException loginException = new TLoginException();
                    loginException.code = TLoginException.R_PBN_SYNC_RESP_DECODE_ERR_0;
                    loginException.msg = message;
                    errorCallback.accept(loginException);
                    DownloadError downloadError = new DownloadError(103);
                    downloadError.msg = message;

                    PbnAnalyze.DataSyncTracker.reportDownloadFail(downloadError);
                    return;
                }

                SyncResponse syncResponse;
                try {
                    syncResponse = GsonUtil.fromJson(content, SyncResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();

                    String message;
                    if (e.getCause() != null) {
                        message = e.getCause().getMessage();
                    } else {
                        message = e.getMessage();
                    }
                    TLoginException loginException = new TLoginException();
                    loginException.code = TLoginException.R_PBN_SYNC_RESP_DECODE_ERR_1;
                    loginException.msg = message;
                    errorCallback.accept(loginException);
                    DownloadError downloadError = new DownloadError(104);
                    downloadError.msg = message;

                    PbnAnalyze.DataSyncTracker.reportDownloadFail(downloadError);
                    return;
                }

                // The badge array must exist under data.badge; a missing key is decode error 3,
                // not an empty list.
                JSONObject data;
                try {
                    data = json.getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                    String message;
                    if (e.getCause() != null) {
                        message = e.getCause().getMessage();
                    } else {
                        message = e.getMessage();
                    }
                    TLoginException loginException = new TLoginException();
                    loginException.code = TLoginException.R_PBN_SYNC_RESP_DECODE_ERR_2;
                    loginException.msg = message;
                    errorCallback.accept(loginException);
                    DownloadError downloadError = new DownloadError(105);
                    downloadError.msg = message;

                    PbnAnalyze.DataSyncTracker.reportDownloadFail(downloadError);
                    return;
                }

                JSONArray badges;
                try {
                    badges = data.getJSONArray("badge");
                } catch (JSONException e) {
                    e.printStackTrace();
                    String message;
                    if (e.getCause() != null) {
                        message = e.getCause().getMessage();
                    } else {
                        message = e.getMessage();
                    }
                    TLoginException loginException = new TLoginException();
                    loginException.code = TLoginException.R_PBN_SYNC_RESP_DECODE_ERR_3;
                    loginException.msg = message;
                    errorCallback.accept(loginException);
                    DownloadError downloadError = new DownloadError(106);
                    downloadError.msg = message;

                    PbnAnalyze.DataSyncTracker.reportDownloadFail(downloadError);
                    return;
                }

                // The raw JSON badge array is attached to the Gson-built bean before the session
                // is delivered.
                SignInRequest bean = syncResponse.getData();
                if (syncResponse.isSuccess() && bean != null) {

                    bean.setBadges(badges);

                    LoginSession loginSession = new LoginSession(loginData, bean);
                    sessionCallback.accept(loginSession);
                } else {
                    // The analytics codes tell apart a missing status (107), a successful status
                    // with no data (108) and a failed status (109), the last one keeping the
                    // status code and message.
                    Logger.dump(content);
                    TLoginException loginException = new TLoginException();
                    loginException.code = TLoginException.R_PBN_SYNC_RESP_DATA_ERR;
                    loginException.msg = content;
                    errorCallback.accept(loginException);
                    ResponseStatus status = syncResponse.getStatus();
                    DownloadError downloadError;
                    if (status == null) {
                        downloadError = new DownloadError(107);
                        downloadError.msg = "null status";
                    } else if (syncResponse.isSuccess()) {
                        downloadError = new DownloadError(108);
                        downloadError.msg = "null SyncBean";
                    } else {
                        downloadError = new DownloadError(109);
                        downloadError.msg = status.getCode() + ":" + status.getMessage();
                    }
                    PbnAnalyze.DataSyncTracker.reportDownloadFail(downloadError);
                }
            }
        });
    }


    /**
     * Returns early when no user id is stored. Otherwise the failure and response paths both clear
     * the session cache, reset the user to id 0 and clear rights, so the local logout happens even
     * when the server can't be reached.
     */
    public static void logout() {
        Logger.info("PbnLoginLogic", "logout");
        if (CloudUserHelper.getUserId() == null) {
            return;
        }

        Request request = RestfulRequestBuilder.buildLogoutRequest(DataRepository.BASE_URL);
        FirebasePerfOkHttpClient.enqueue(DataRepository.getInstance().getHttpClient().newCall(request),new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.warn("PbnLoginLogic", "logout resp fail");
                e.printStackTrace();
                SessionCache.clear();
                CloudUserHelper.updateUser(0L, null);

                UserRightsManager.INSTANCE.clearRights();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is closed unread; only the HTTP code is logged.
                response.close();

                Logger.debug("PbnLoginLogic", "logout resp " + response.code());

                SessionCache.clear();
                CloudUserHelper.updateUser(0L, null);

                UserRightsManager.INSTANCE.clearRights();

            }
        });
    }

    /**
     * Pairs the server response with the identity that was sent; it goes to the login consumer and
     * is reused inside the LoginSession.
     */
    public static class LoginData {
        @NonNull
        public final LoginResponse response;
        @NonNull
        public final ThirdPartyLogin account;

        LoginData(LoginResponse response, ThirdPartyLogin account) {
            this.response = response;
            this.account = account;
        }
    }

    /**
     * badges is null when the sync request was skipped because the sync time was zero or less.
     */
    public static class LoginSession {
        @NonNull
        public final LoginData loginData;
        @Nullable
        public final SignInRequest badges;

        LoginSession(LoginData loginData, SignInRequest badges) {
            this.loginData = loginData;
            this.badges = badges;
        }
    }
}
