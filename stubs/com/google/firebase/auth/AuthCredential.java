// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which is not on the
// class path here. It signs in locally: a credential with a provider token gives a user whose id
// token is made from that token; a credential without one fails.
package com.google.firebase.auth;

public class AuthCredential {
    private final String provider;
    private final String token;

    /**
     * The real class is abstract, with a subclass per provider.
     */
    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public String getProvider() {
        return provider;
    }

    String getToken() {
        return token;
    }
}
