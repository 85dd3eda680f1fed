/*
 * Fetches a Firebase ID token for a signed-in user without blocking and reports it through a
 * LoginCallback, tagged with the platform given at construction. fetchToken starts the token
 * request and returns a cancellation flag at once. The completion listener later calls either
 * onSuccess or onError, but only if the flag has not been cancelled by then.
 */
package com.minovex.business.self.login.bean;

import android.text.TextUtils;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.minovex.business.self.login.TLoginException;
import com.minovex.common.share.Cancellable;
import com.minovex.common.share.CancellableFlag;

public class FirebaseLoginInfo extends ThirdPartyLogin {

    final FirebaseUser user;
    final ThirdPlatform platform;

    public FirebaseLoginInfo(FirebaseUser user, ThirdPlatform platform) {
        this.user = user;
        this.platform = platform;
    }

    @Override
    public ThirdPlatform getPlatform() {
        return platform;
    }

    @Override
    public Cancellable fetchToken(LoginCallback callback) {
        // The Firebase task is not linked to this flag, so cancelling it only makes the listener
        // below return without calling back.
        final CancellableFlag flag = new CancellableFlag();
        // the cast selects the completion-listener overload
        user.getIdToken(false).addOnCompleteListener((com.google.android.gms.tasks.OnCompleteListener<GetTokenResult>) task -> {
            // Checked first so that a cancelled request reports neither success nor error.
            if (flag.isCancelled()) {
                return;
            }
            if (task.isSuccessful()) {
                GetTokenResult result = task.getResult();
                if (result != null) {
                    String token = result.getToken();
                    if (!TextUtils.isEmpty(token)) {
                        callback.onSuccess(this, token);
                        return;
                    }
                }
                // Reached when the task succeeded but gave a null result or an empty token; this
                // is reported as an SDK error, not as a success.
                TLoginException e = new TLoginException();
                e.code = TLoginException.R_FIREBASE_SDK_ERR_1;
                e.msg = "user data err";
                callback.onError(e);

            } else {
                TLoginException e = new TLoginException();
                e.code = TLoginException.R_FIREBASE_GET_TOKEN_EXCEPTION_2;
                // The cause's message is preferred over the wrapper's own message when a cause
                // exists; with no exception at all the message is "unknown".
                if (task.getException() != null) {
                    if (task.getException().getCause() != null) {
                        e.msg = task.getException().getCause().getMessage();
                    } else {
                        e.msg = task.getException().getMessage();
                    }
                } else {
                    e.msg = "unknown";
                }
                callback.onError(e);
            }
        });
        // The flag is returned before the task completes, so callbacks always arrive after
        // fetchToken has returned.
        return flag;
    }
}
