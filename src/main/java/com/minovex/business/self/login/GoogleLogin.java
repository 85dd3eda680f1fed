/*
 * Runs the Google Sign-In flow for an activity and turns its result into a GoogleLoginInfo or a
 * TLoginException. startSignIn builds the client once and launches the sign-in intent with the
 * caller's request code. The caller must route the matching activity result to handleResult.
 * handleResult checks the intent, the account and its ID token in that order before calling the
 * success consumer. cancel raises a flag and clears both consumers, so a late result is ignored.
 * The static signOut builds its own client from the application instance, so it works without a
 * live object.
 */
package com.minovex.business.self.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.business.self.login.bean.GoogleLoginInfo;
import com.minovex.business.self.login.bean.LoginAccount;
import com.paintitfunny.colorbynumber.R;

public class GoogleLogin {
    private final Activity activity;
    private GoogleSignInClient client;
    /**
     * Passed to startActivityForResult; the host activity must hand results carrying this code
     * back to handleResult.
     */
    private final int requestCode;
    private boolean cancelled ;
    private Consumer<LoginAccount> successCallback;
    private Consumer<TLoginException> errorCallback;

    public GoogleLogin(
            @NonNull Activity activity,
            int requestCode,
            @NonNull Consumer<LoginAccount> successCallback,
            @NonNull Consumer<TLoginException> errorCallback) {
        this.activity = activity;
        cancelled = false;
        this.requestCode = requestCode;
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
    }

    public void startSignIn() {
        ensureClient();
        Intent signInIntent = client.getSignInIntent();
        activity.startActivityForResult(signInIntent, requestCode);
    }

    public void cancel() {
        cancelled = true;
        successCallback = null;
        errorCallback = null;
    }

    /**
     * After cancel this returns with no callback at all. A null intent is reported as the first
     * SDK error code.
     */
    public void handleResult(Intent data) {
        if(cancelled){
            return;
        }
        if (data == null) {
            TLoginException loginException = new TLoginException();
            loginException.code = TLoginException.R_GOOGLE_SDK_ERR_0;
            loginException.msg = "sdk err";
            errorCallback.accept(loginException);
            return;
        }
        // getResult(ApiException.class) rethrows a failed sign-in as an ApiException, and its
        // status code picks the error code. For example, 12501 becomes R_GOOGLE_CANCELED, which
        // LoginHelper reports as a user cancel.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        GoogleSignInAccount account = null;
        try {
            account = task.getResult(ApiException.class);
        } catch (ApiException e) {
            e.printStackTrace();
            TLoginException loginException = new TLoginException(e);
            int statusCode = e.getStatusCode();
            if(statusCode == 12501){
                loginException.code = TLoginException.R_GOOGLE_CANCELED;
                loginException.msg = ""+e.getMessage();
            }else if(statusCode == 12502){
                loginException.code = TLoginException.R_GOOGLE_API_EXCEPTION_IN_PROGRESS;
                loginException.msg = ""+e.getMessage();
            }else if(statusCode == 12500){
                loginException.code = TLoginException.R_GOOGLE_API_EXCEPTION_FAIL;
                loginException.msg = ""+e.getMessage();
            }else{
                loginException.code = TLoginException.R_GOOGLE_API_EXCEPTION_OTHER;
                loginException.msg = e.getStatusCode()+":"+e.getMessage();
            }
            errorCallback.accept(loginException);
            return;

        }
        // A null account and an empty ID token get separate SDK error codes, so success is
        // reported only for an account with a non-empty ID token.
        if (account == null) {
            Logger.error("GoogleLoginLogic", "err google account");
            TLoginException loginException = new TLoginException();
            loginException.code = TLoginException.R_GOOGLE_SDK_ERR_1;
            loginException.msg = "null account from sdk";
            errorCallback.accept(loginException);
            return;
        }
        if (TextUtils.isEmpty(account.getIdToken())) {
            Logger.error("GoogleLoginLogic", "account getIdToken null");
            TLoginException loginException = new TLoginException();
            loginException.code = TLoginException.R_GOOGLE_SDK_ERR_2;
            loginException.msg = "null token";
            errorCallback.accept(loginException);
            return;
        }

        GoogleLoginInfo loginInfo = new GoogleLoginInfo(account);
        successCallback.accept(loginInfo);

    }

    /**
     * Built once per object. It asks for an ID token for the default web client id, which is the
     * token handleResult checks for, and it also asks for the email.
     */
    private void ensureClient() {
        if (client == null) {
            GoogleSignInOptions gso =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(activity.getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build();

            client = GoogleSignIn.getClient(activity, gso);
        }
    }

    /**
     * Independent of any instance: it builds a client with the same options from the application
     * object and signs it out without waiting on the returned task.
     */
    public static void signOut() {
        GoogleSignInOptions gso =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(App.getInstance().getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();

        GoogleSignInClient client = GoogleSignIn.getClient(App.getInstance(), gso);
        client.signOut();
    }
}
