// Stand-in for the Facebook Login SDK (com.facebook.android:facebook-login), which is not on the
// class path here. No Facebook app can be reached: a login answers through the registered
// FacebookCallback, with onError unless a test has set a stand-in account.
package com.facebook;

public class AccessToken {
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
