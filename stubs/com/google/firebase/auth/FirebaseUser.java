// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which is not on the
// class path here. It signs in locally: a credential with a provider token gives a user whose id
// token is made from that token; a credential without one fails.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    private final String providerId;

    FirebaseUser(String uid, String providerId) {
        this.uid = uid;
        this.providerId = providerId;
    }

    public String getUid() {
        return uid;
    }

    public String getProviderId() {
        return providerId;
    }

    /**
     * The stand-in's id token names the provider and the user, e.g. "standin:google.com:ab12cd".
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // A readable string, not a signed JWT as the real token is, so a server cannot verify it.
        return Tasks.forResult(new GetTokenResult("standin:" + providerId + ":" + uid));
    }
}
