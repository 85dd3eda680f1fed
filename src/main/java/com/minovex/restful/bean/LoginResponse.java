/*
 * Gson target for the login answer.
 */
package com.minovex.restful.bean;

/**
 * Answer of the server login: {"status":{...},"data":{"syncTime":..,"user":{...}}}. syncTime is
 * the server time of the account's last cloud sync, 0 when it never synced.
 */
public class LoginResponse {
    private ResponseStatus status;
    private Data data;

    /**
     * Looks at the status only, so getData can still be null when this is true.
     */
    public boolean isSuccess() {
        return status != null && status.isSuccess();
    }

    public ResponseStatus getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * A primitive, so a syncTime left out of the JSON reads as 0.
         */
        private long syncTime;
        private UserInfo user;

        public long getSyncTime() {
            return syncTime;
        }

        public UserInfo getUser() {
            return user;
        }
    }
}
