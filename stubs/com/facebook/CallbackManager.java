// Stand-in for the Facebook Login SDK (com.facebook.android:facebook-login), which is not on the
// class path here. No Facebook app can be reached: a login answers through the registered
// FacebookCallback, with onError unless a test has set a stand-in account.
package com.facebook;

import android.content.Intent;

/**
 * Routes activity results to the login callbacks. The stand-in login answers without an activity,
 * so no result is ever its own: onActivityResult answers false.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
