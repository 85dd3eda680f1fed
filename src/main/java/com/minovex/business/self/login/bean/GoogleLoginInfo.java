/*
 * Adapts a GoogleSignInAccount to the LoginAccount contract, reading the id and ID token from the
 * account on each call and always reporting the google platform.
 */
package com.minovex.business.self.login.bean;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class GoogleLoginInfo extends LoginAccount {

    final GoogleSignInAccount account;

    public GoogleLoginInfo(GoogleSignInAccount account) {
        this.account = account;
    }

    @Override
    public String getUserId() {
        return account.getId();
    }

    @Override
    public String getToken() {
        // GoogleSignInAccount gives a null ID token unless one was requested when sign-in was
        // configured.
        return account.getIdToken();
    }

    @Override
    public ThirdPlatform getPlatform() {
        return ThirdPlatform.google;
    }
}
