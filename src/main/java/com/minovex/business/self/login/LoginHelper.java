/*
 * Drives the whole login chain for one activity. A Google or Facebook sign-in yields a
 * LoginAccount. FirebaseLogin exchanges its token for a ThirdPartyLogin. PbnLoginLogic then logs
 * that identity into the app server and fetches sync data. Each stage object is created on first
 * use and reused, and each stage's success callback starts the next one. Provider and Firebase
 * errors go to onLoginErrorDetail, while server results are posted to the UI thread before
 * reaching the LoginCallback. The activity must forward onActivityResult here and call release to
 * cancel every stage.
 */
package com.minovex.business.self.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.debug.log.Logger;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.self.login.bean.LoginAccount;
import com.minovex.business.self.login.bean.ThirdPartyLogin;
import com.minovex.business.self.login.bean.ThirdPlatform;

class LoginHelper {

    private Activity activity;
    private LoginCallback callback;
    private GoogleLogin googleLogin;
    private FirebaseLogin firebaseLogin;
    private FacebookLoginHelper facebookLogin;
    private PbnLoginLogic serverLogin;
    /**
     * Holds the latest platform given to ensureFirebaseLogin; the Firebase lambdas read it when
     * they fire, not when they were created.
     */
    private ThirdPlatform firebasePlatform;
    /**
     * Plays the same role for the server stage: its callbacks report whichever platform was set
     * last.
     */
    private ThirdPlatform serverPlatform;
    /**
     * Public and passed to the analytics click trackers, so callers can change it before starting
     * a login.
     */
    public   String  sourceTag = "mywork";

    LoginHelper(Activity activity, LoginCallback callback){
        this.activity = activity;
        this.callback = callback;
    }

    void hideView(@NonNull TextView view) {

        view.setVisibility(View.GONE);
    }

    void setLoginLabels(@NonNull TextView facebookLoginView, @NonNull TextView googleLoginView) {
        facebookLoginView.setText("Facebook");
        googleLoginView.setText("Google");
    }

    /**
     * Records the click, then starts the Facebook flow; the return value is always true.
     */
    boolean startFacebookLogin() {

        PbnAnalyze.ScrLoginTracker.clickFacebookLogin(sourceTag);

        ensureFacebookLogin();

        facebookLogin.logIn();

        return true;
    }

    /**
     * Follows the same pattern for Google; the result comes back through onActivityResult with
     * request code 17.
     */
    boolean startGoogleLogin() {

        PbnAnalyze.ScrLoginTracker.clickGoogleLogin(sourceTag);

        ensureGoogleLogin();

        googleLogin.startSignIn();

        return true;
    }

    /**
     * Cancels and forgets each stage, so the next login builds fresh objects. The Google, Firebase
     * and server stages drop any late results once their cancel has run.
     */
    void release() {
        if (googleLogin != null) {
            googleLogin.cancel();
            googleLogin = null;
        }
        if (facebookLogin != null) {
            facebookLogin.release();
            facebookLogin = null;
        }
        if (firebaseLogin != null) {
            firebaseLogin.cancel();
            firebaseLogin = null;
        }

        if (serverLogin != null) {
            serverLogin.cancel();
            serverLogin = null;
        }
    }

    /**
     * Request code 17 matches the one given to GoogleLogin. Every other code, including unrelated
     * ones, is offered to the Facebook helper when it exists.
     */
    void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        if (requestCode == 17) {
            if (googleLogin != null) {
                googleLogin.handleResult(data);
            }
        } else {
            if(facebookLogin != null){
                facebookLogin.handleActivityResult(requestCode, resultCode, data);
            }
        }

    }

    private void ensureGoogleLogin() {
        if (googleLogin == null) {

            // Both lambdas call back into this object, so Google results flow on to onLoginSuccess
            // or to the detail error path.
            googleLogin = new GoogleLogin(
                    activity, 17,
                    account -> onGoogleLoginSuccess(account),
                    error -> onGoogleLoginError(error));

        }
    }

    private void onGoogleLoginSuccess(LoginAccount account) {
        Logger.info("LoginHelper", "onGoogleLoginSuccess", account.getUserId());

        onLoginSuccess(account);
    }


    private void onGoogleLoginError(TLoginException loginException) {
        // The third argument, canceled, is true only for Google code 103.
        callback.onLoginErrorDetail(loginException, ThirdPlatform.google, loginException.code == TLoginException.R_GOOGLE_CANCELED);
    }

    private void ensureFacebookLogin() {
        if (facebookLogin == null) {
            facebookLogin = new FacebookLoginHelper(
                    activity,
                    account -> onFacebookLoginSuccess(account),
                    error -> onFacebookLoginError(error)
            );
        }
    }

    private void onFacebookLoginSuccess(LoginAccount loginAccount) {
        Logger.info("LoginHelper", "onFacebookLoginSuccess " + loginAccount.getUserId());

        onLoginSuccess(loginAccount);
    }

    private void onFacebookLoginError(TLoginException loginException) {
        callback.onLoginErrorDetail(loginException, ThirdPlatform.facebook, loginException.code == TLoginException.R_FB_CANCEL);
    }

    /**
     * The Google and Facebook paths converge here, and the account's platform picks the Firebase
     * credential type.
     */
    private void onLoginSuccess(LoginAccount account) {
        ensureFirebaseLogin(account.getPlatform());
        firebaseLogin.loginWithToken(account);
    }

    /**
     * The platform is updated before the null check, so a reused FirebaseLogin reports the current
     * platform rather than the first one.
     */
    private void ensureFirebaseLogin(ThirdPlatform platform) {
        firebasePlatform = platform;
        if (firebaseLogin == null) {
            firebaseLogin = new FirebaseLogin(
                    activity,

                    loginInfo -> onFirebaseAuthSuccess(firebasePlatform, loginInfo),

                    error -> onFirebaseAuthError(firebasePlatform, error)
            );
        }
    }

    private void onFirebaseAuthSuccess(ThirdPlatform platform, ThirdPartyLogin loginInfo) {
        Logger.info("LoginHelper", "onAuthSuccess");
        startServerLogin(loginInfo,platform);
    }

    private void onFirebaseAuthError(ThirdPlatform platform, TLoginException loginException) {
        // Firebase failures always pass false for canceled.
        callback.onLoginErrorDetail(loginException, platform, false);
    }

    /**
     * Sets serverPlatform, then starts the server login with the Firebase result.
     */
    private void startServerLogin(ThirdPartyLogin loginInfo,ThirdPlatform platform) {
        ensureServerLogin(platform);
        serverLogin.login(loginInfo);
    }

    private void ensureServerLogin(ThirdPlatform platform) {
        serverPlatform = platform;
        if (serverLogin == null) {
            serverLogin = new PbnLoginLogic(
                    data -> onServerDataReady(serverPlatform,data),
                    session -> onServerSessionReady(session),
                    error -> onServerError(serverPlatform, error));
        }
    }

    /**
     * Server callbacks can arrive on network threads, so each of the three handlers here posts to
     * the UI thread before calling the LoginCallback.
     */
    private void onServerDataReady(ThirdPlatform plat, PbnLoginLogic.LoginData loginData){
        activity.runOnUiThread(() -> notifyLoginSuccess(loginData,plat));
    }

    private void notifyLoginSuccess(PbnLoginLogic.LoginData loginData, ThirdPlatform plat){
        callback.onLoginSuccess(loginData.account, loginData.response, plat);
    }

    /**
     * Follows onServerDataReady for the same login. The badges may be null when the server stage
     * skipped the sync request.
     */
    private void onServerSessionReady(PbnLoginLogic.LoginSession session) {
        activity.runOnUiThread(() -> applyServerSession(session));
    }

    private void applyServerSession(PbnLoginLogic.LoginSession session){
        callback.onLoginSuccessWithBadges(session.loginData.account,
                session.loginData.response, session.badges);
    }

    /**
     * Server failures use onLoginError, which has no cancel flag, unlike the provider and Firebase
     * stages.
     */
    private void onServerError(ThirdPlatform plat, TLoginException error) {
        activity.runOnUiThread(() -> notifyError(error, plat));
    }

    private void notifyError(TLoginException error, ThirdPlatform plat) {
        callback.onLoginError(error, plat);
    }
}
