/*
 * Gson target for the user object; every field is a read-only string and may be null.
 */
package com.minovex.restful.bean;

/**
 * The cloud user as the server knows it.
 */
public class UserInfo {
    private String id;
    private String name;
    private String avatar;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
