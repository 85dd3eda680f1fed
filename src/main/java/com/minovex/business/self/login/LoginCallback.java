/*
 * Receives the final outcome of the login chain: a server login result, a later result that also
 * carries sync data, or an error. The detail variant of the error also says whether the user
 * cancelled.
 */
package com.minovex.business.self.login;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minovex.business.self.login.bean.ThirdPartyLogin;
import com.minovex.business.self.login.bean.ThirdPlatform;
import com.minovex.restful.bean.LoginResponse;
import com.minovex.restful.bean.sync.SignInRequest;

public interface LoginCallback {
    void onLoginSuccess(@NonNull ThirdPartyLogin loginInfo, @NonNull LoginResponse loginResponse, ThirdPlatform platform);
    void onLoginSuccessWithBadges(@NonNull ThirdPartyLogin loginInfo, @NonNull LoginResponse response, @Nullable SignInRequest bean);
    void onLoginError(TLoginException e, ThirdPlatform platform);
    void onLoginErrorDetail(TLoginException e, ThirdPlatform platform, boolean canceled);
}
