// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), which is not on the
// class path here. No Google account can be reached: a sign-in result fails with status 12500
// (sign-in failed) unless a test has set a stand-in account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private static volatile GoogleSignInAccount standInAccount;

    private GoogleSignIn() {
    }

    /**
     * Stand-in only (tests): the account the next sign-in results carry; null makes them fail.
     */
    public static void setStandInAccount(GoogleSignInAccount account) {
        standInAccount = account;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // The intent is not read; the real method takes the account or error from the sign-in
        // activity's result data.
        GoogleSignInAccount account = standInAccount;
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(12500, "Google sign-in is not available in this build")));
        }
        return Tasks.forResult(account);
    }
}
