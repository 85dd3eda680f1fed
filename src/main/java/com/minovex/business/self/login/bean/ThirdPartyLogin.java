/*
 * Base for logins whose token arrives later: subclasses name their platform and implement
 * fetchToken, which reports through LoginCallback and returns a Cancellable so the caller can
 * ignore a late result. getUserId returns null unless a subclass overrides it.
 */
package com.minovex.business.self.login.bean;

import com.minovex.business.self.login.TLoginException;
import com.minovex.common.share.Cancellable;

public abstract class ThirdPartyLogin {

    public interface LoginCallback {
        void onSuccess(ThirdPartyLogin login, String token);

        void onError(TLoginException e);
    }

    abstract public ThirdPlatform getPlatform();

    abstract public Cancellable fetchToken(LoginCallback callback);

    /**
     *
     * @return main user id from thirdly Platform. It maybe null.
     */
    public String getUserId() {
        return null;
    }

}
