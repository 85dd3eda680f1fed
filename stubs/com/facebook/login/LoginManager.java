// Stand-in for the Facebook Login SDK (com.facebook.android:facebook-login), which is not on the
// class path here. No Facebook app can be reached: a login answers through the registered
// FacebookCallback, with onError unless a test has set a stand-in account.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

/**
 * One registered callback at a time, as with the real manager. A login is answered on the main
 * thread: onSuccess with the stand-in account a test set through setStandInAccount, otherwise
 * onError. logOut forgets the current token.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private static volatile AccessToken standInAccount;

    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;
    private AccessToken currentToken;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Stand-in only (tests): the account the next logins succeed with; null makes them fail.
     */
    public static void setStandInAccount(AccessToken account) {
        standInAccount = account;
    }

    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    public synchronized void unregisterCallback(CallbackManager callbackManager) {
        if (this.callbackManager == callbackManager) {
            this.callbackManager = null;
            this.callback = null;
        }
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // No login screen opens and CallbackManager.onActivityResult plays no part: the answer is
        // posted straight to the main looper, while the real manager starts a login activity.
        new Handler(Looper.getMainLooper()).post(() -> {
            FacebookCallback<LoginResult> target;
            AccessToken account = standInAccount;
            synchronized (this) {
                target = callback;
                if (account != null) {
                    currentToken = account;
                }
            }
            if (target == null) {
                return;
            }
            if (account != null) {
                target.onSuccess(new LoginResult(account));
            } else {
                target.onError(new FacebookException("Facebook login is not available in this build"));
            }
        });
    }

    public synchronized void logOut() {
        // Clears only this stub's field; the real logOut also clears AccessToken's current token
        // and the profile.
        currentToken = null;
    }
}
