/*
 * A single-instance enum; the user-check response body is handed to its updateRights.
 */
package com.minovex.cloud.user;

public enum  UserRightsManager {
    INSTANCE;

    public void fetchRemoteRights() {

    }

    public void updateRights(String result) {
       
    }

    public void clearRights() {

    }

    public int getCurrentCoins() {
        return 0;
    }
    
}
