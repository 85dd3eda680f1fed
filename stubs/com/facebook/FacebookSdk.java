// Stand-in for the Facebook Login SDK (com.facebook.android:facebook-login), which is not on the
// class path here. No Facebook app can be reached: a login answers through the registered
// FacebookCallback, with onError unless a test has set a stand-in account.
package com.facebook;

public final class FacebookSdk {
    private static volatile String applicationId;

    private FacebookSdk() {
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }
}
