/*
 * Wraps the Facebook SDK login for one Activity and turns each SDK outcome into either a
 * FacebookLoginInfo passed to the success consumer or a TLoginException passed to the error
 * consumer. The first logIn call lazily sets the SDK application id, creates a CallbackManager and
 * registers a callback on the shared LoginManager, then requests the public_profile and email read
 * permissions. The hosting activity must route its activity results through handleActivityResult
 * so the CallbackManager can dispatch them to that callback. After release, the three callback
 * paths return without calling a consumer and handleActivityResult returns false.
 */
package com.minovex.business.self.login;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.minovex.business.self.login.bean.FacebookLoginInfo;
import com.minovex.business.self.login.bean.LoginAccount;
import com.paintitfunny.colorbynumber.R;

import java.util.LinkedList;
import java.util.List;

public class FacebookLoginHelper {

    private com.facebook.CallbackManager callbackManager;
    private com.facebook.login.LoginManager loginManager;
    private Consumer<LoginAccount> successCallback;
    private Consumer<TLoginException> errorCallback;
    private final Activity activity;
    /**
     * Set only by release and checked first in every callback, so the consumers that release nulls
     * out are never invoked afterwards.
     */
    private boolean cancelled;

    public FacebookLoginHelper(Activity activity, Consumer<LoginAccount> successCallback,
                               Consumer<TLoginException> errorCallback) {
        this.activity = activity;
        this.cancelled = false;
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
    }

    public void logIn() {
        ensureInitialized();
        List<String> permissionNeeds = new LinkedList<>();
        permissionNeeds.add("public_profile");
        permissionNeeds.add("email");
        loginManager.logInWithReadPermissions(activity, permissionNeeds);
    }

    /**
     * Returns true only when the CallbackManager consumed the result. It returns false before
     * logIn has created the manager and after release, so the caller can handle the result itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (cancelled) {
            return false;
        }
        if (callbackManager != null) {
            return callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    public void release() {
        cancelled = true;
        // Both are still null if logIn never ran, and in that case there is nothing to unregister.
        if (loginManager != null && callbackManager != null) {
            loginManager.unregisterCallback(callbackManager);
        }
        successCallback = null;
        errorCallback = null;
    }

    /**
     * Static because it works on the SDK's shared LoginManager, so it ends the Facebook session
     * without needing a helper instance.
     */
    public static void logOut() {
        com.facebook.login.LoginManager.getInstance().logOut();
    }

    /**
     * Runs its setup only once per helper, because callbackManager is non-null after the first
     * pass. The application id is set before the CallbackManager and LoginManager are obtained and
     * the callback is registered.
     */
    private void ensureInitialized() {
        if (callbackManager != null) {
            return;
        }
        com.facebook.FacebookSdk.setApplicationId(activity.getString(R.string.facebook_app_id));
        callbackManager = com.facebook.CallbackManager.Factory.create();
        loginManager = com.facebook.login.LoginManager.getInstance();
        loginManager.registerCallback(callbackManager, new com.facebook.FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onSuccess(com.facebook.login.LoginResult loginResult) {
                if (cancelled) {
                    return;
                }
                // A success with no result or no token is reported as R_FB_SDK_ERR_0, and msg
                // records which of the two was missing.
                AccessToken token = loginResult != null ? loginResult.getAccessToken() : null;
                if (loginResult != null && token != null) {
                    successCallback.accept(new FacebookLoginInfo(token));
                    return;
                }
                TLoginException e = new TLoginException();
                e.code = TLoginException.R_FB_SDK_ERR_0;
                if (loginResult == null) {
                    e.msg = "null result";
                } else {
                    e.msg = "null token";
                }
                errorCallback.accept(e);
            }

            @Override
            public void onCancel() {
                if (cancelled) {
                    return;
                }
                TLoginException e = new TLoginException();
                // A user cancel is reported as R_FB_CANCEL rather than as success, so callers see
                // it through the error consumer.
                e.code = TLoginException.R_FB_CANCEL;
                e.msg = "canceled";
                errorCallback.accept(e);
            }

            @Override
            public void onError(FacebookException error) {
                if (cancelled) {
                    return;
                }
                error.printStackTrace();
                TLoginException e = new TLoginException();
                e.code = TLoginException.R_FB_API_EXCEPTION;
                // The message is taken from the SDK exception's toString, and the stack trace is
                // printed before the exception is converted.
                e.msg = error.toString();
                errorCallback.accept(e);
            }
        });
    }
}
