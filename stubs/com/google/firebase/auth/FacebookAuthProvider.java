// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which is not on the
// class path here. It signs in locally: a credential with a provider token gives a user whose id
// token is made from that token; a credential without one fails.
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
