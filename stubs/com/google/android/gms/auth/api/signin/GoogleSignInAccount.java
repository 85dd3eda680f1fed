// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), which is not on the
// class path here. No Google account can be reached: a sign-in result fails with status 12500
// (sign-in failed) unless a test has set a stand-in account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String idToken;

    /**
     * Holds only an id and an id token; the real account also carries email and display name.
     */
    public GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
