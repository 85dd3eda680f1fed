// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), which is not on the
// class path here. No Google account can be reached: a sign-in result fails with status 12500
// (sign-in failed) unless a test has set a stand-in account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    /** Action of the intent the stand-in hands out for the sign-in screen. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        // Aimed at this app's own package, not Google's sign-in screen, so only a handler in this
        // app can answer it.
        intent.setPackage(context.getPackageName());
        intent.putExtra("serverClientId", options.getServerClientId());
        return intent;
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
