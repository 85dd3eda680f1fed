/*
 * Common shape for a completed sign-in: a user id, a token string and the platform they came from.
 */
package com.minovex.business.self.login.bean;

abstract public class LoginAccount {

    abstract public String getUserId();

    abstract public String getToken();

    abstract public ThirdPlatform getPlatform();
}
