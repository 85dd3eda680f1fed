// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which is not on the
// class path here. It signs in locally: a credential with a provider token gives a user whose id
// token is made from that token; a credential without one fails.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * The user id is a hash of the provider and its token, so one account always gets the same id.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null || credential.getToken() == null || credential.getToken().isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("credential without a provider token"));
        }
        FirebaseUser user = new FirebaseUser(uidOf(credential), credential.getProvider());
        currentUser = user;
        // Already complete when returned; the real task finishes after a server round trip.
        return Tasks.forResult(() -> user);
    }

    public void signOut() {
        currentUser = null;
    }

    private static String uidOf(AuthCredential credential) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest((credential.getProvider() + "|" + credential.getToken()).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // Keeps the first 10 of SHA-1's 20 bytes, a 20-character hex uid; the real uid is
            // assigned by the server.
            for (int i = 0; i < 10; i++) {
                sb.append(String.format("%02x", digest[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString((credential.getProvider() + "|" + credential.getToken()).hashCode());
        }
    }
}
