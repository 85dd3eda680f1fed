/*
 * Adapts a Facebook AccessToken to the LoginAccount contract: it reads the user id and token
 * string from the held token on each call and always reports the facebook platform.
 */
package com.minovex.business.self.login.bean;

import com.facebook.AccessToken;

public class FacebookLoginInfo extends LoginAccount {

    final AccessToken token;

    public FacebookLoginInfo(AccessToken token) {
        this.token = token;
    }

    @Override
    public String getUserId() {
        return token.getUserId();
    }

    @Override
    public String getToken() {
        return token.getToken();
    }

    @Override
    public ThirdPlatform getPlatform() {
        return ThirdPlatform.facebook;
    }
}
