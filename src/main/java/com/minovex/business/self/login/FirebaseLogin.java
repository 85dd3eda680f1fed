/*
 * Exchanges a third-party token from a LoginAccount for a Firebase sign-in and reports the outcome
 * through one of two consumers given at construction. loginWithToken picks a Google or Facebook
 * credential. loginWithCredential obtains the FirebaseAuth instance on first use and starts the
 * sign-in. Its completion listener turns the task into either a FirebaseLoginInfo or a
 * TLoginException carrying a Firebase code. cancel sets a flag and drops both consumers, so a
 * listener that fires afterwards returns before touching them. signOut is static and acts on the
 * shared FirebaseAuth instance, whatever object started the login.
 */
package com.minovex.business.self.login;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.minovex.business.self.login.bean.FirebaseLoginInfo;
import com.minovex.business.self.login.bean.LoginAccount;
import com.minovex.business.self.login.bean.ThirdPartyLogin;
import com.minovex.business.self.login.bean.ThirdPlatform;

public final class FirebaseLogin {
    private final Activity activity;
    /**
     * Set by cancel; once true, the completion listener ignores late results.
     */
    private boolean cancelled ;
    /**
     * Filled by initAuth on the first sign-in, not in the constructor.
     */
    private FirebaseAuth firebaseAuth;
    private Consumer<ThirdPartyLogin> successCallback;
    private Consumer<TLoginException> errorCallback;

    public FirebaseLogin(
            @NonNull Activity activity,
            @NonNull Consumer<ThirdPartyLogin> successCallback,
            @NonNull  Consumer<TLoginException>  errorCallback) {
        this.activity = activity;
        cancelled = false;
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
    }

    /**
     * A Google token is passed as the ID-token argument with no access token, and a Facebook token
     * is wrapped as an access token. Any other platform throws a RuntimeException straight to the
     * caller instead of reaching errorCallback.
     */
    public void loginWithToken(LoginAccount loginAccount) {
        if (loginAccount.getPlatform().equals(ThirdPlatform.google)) {
            AuthCredential credential = GoogleAuthProvider.getCredential(loginAccount.getToken(), null);
            loginWithCredential(loginAccount, credential);
        } else if (loginAccount.getPlatform().equals(ThirdPlatform.facebook)) {
            AuthCredential credential = FacebookAuthProvider
                    .getCredential(loginAccount.getToken());
            loginWithCredential(loginAccount,credential);
        }else{
            throw new RuntimeException("FirebaseAuth not support Token from "+loginAccount.getPlatform());
        }
    }

    private void loginWithCredential(LoginAccount loginAccount,AuthCredential credential) {
        initAuth();
        firebaseAuth.getCurrentUser();
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity, task -> {
                    // Checked first because cancel nulls both consumers, and calling them
                    // afterwards would throw a NullPointerException.
                    if(cancelled){
                        return;
                    }
                    AuthResult result;
                    // getResult throws when the task failed, so that failure is reported here with
                    // the get-token code. The message is taken from the wrapped cause when there
                    // is one, else from the exception itself.
                    try {
                        result = task.getResult();
                    }catch (Exception e){
                        e.printStackTrace();
                        TLoginException loginException = new TLoginException(e);
                        loginException.code = TLoginException.R_FIREBASE_GET_TOKEN_EXCEPTION;
                        if(e.getCause() != null){
                            loginException.msg = e.getCause().getMessage();
                        }else {
                            loginException.msg = e.getMessage();
                        }
                        errorCallback.accept(loginException);
                        return;

                    }
                    // Success needs both a non-null result and a non-null user; anything less
                    // falls through to the exception checks below.
                    if (task.isSuccessful() && result != null) {
                        FirebaseUser currentUser = result.getUser();
                        if (currentUser != null) {
                            FirebaseLoginInfo firebaseLoginInfo = new FirebaseLoginInfo(currentUser,loginAccount.getPlatform());
                            successCallback.accept(firebaseLoginInfo);
                            return;
                        }
                    }
                    // A task exception yields the sign-in task code, again preferring the cause's
                    // message. With neither a user nor an exception, the generic SDK error is sent
                    // instead.
                    if(task.getException() != null){
                        TLoginException loginException = new TLoginException(task.getException());
                        loginException.code = TLoginException.R_FIREBASE_SIGN_TASK_EXCEPTION;
                        if(task.getException().getCause() != null){
                            loginException.msg = task.getException().getCause().getMessage();
                        }else {
                            loginException.msg = task.getException().getMessage();
                        }
                        errorCallback.accept(loginException);
                        return;
                    }
                    TLoginException loginException = new TLoginException();
                    loginException.code = TLoginException.R_FIREBASE_SDK_ERR;
                    loginException.msg = "sdk err";
                    errorCallback.accept(loginException);
                });
    }


    /**
     * Raises the flag before nulling the consumers, and the listener checks the flag first, so a
     * pending sign-in finishes without any callback. The Firebase request itself is not stopped.
     */
    public void cancel() {
        cancelled = true;
        errorCallback = null;
        successCallback = null;
    }

    /**
     * Static, so it signs out of the FirebaseAuth singleton whichever instance performed the
     * login.
     */
    public static void signOut(){
        FirebaseAuth.getInstance().signOut();
    }

    private void initAuth(){
        if(firebaseAuth == null) {
            firebaseAuth = FirebaseAuth.getInstance();
        }
    }
}
