/*
 * Write-only bean filled through setters and turned into JSON by the request builder; a field
 * never set stays null.
 */
package com.minovex.restful.bean;

/**
 * Body of the server login: the third-party token and uid, the guest id whose data the account
 * takes over, and the platform name.
 */
public class LoginRequest {
    private String token;
    private String uid;
    private String guestUserId;
    private String platform;

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setGuestUserId(String guestUserId) {
        this.guestUserId = guestUserId;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
