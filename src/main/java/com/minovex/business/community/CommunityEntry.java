/*
 * Static helper that opens the login screen and tags it with its origin; it cannot be
 * instantiated.
 */
package com.minovex.business.community;

import androidx.fragment.app.FragmentActivity;

import com.minovex.business.self.login.LoginActivity;

/**
 * The way into the user's account and community page: the login screen, tagged with where it was
 * opened from.
 */
public final class CommunityEntry {

    private CommunityEntry() {
    }

    /**
     * Does nothing for a null or finishing activity, so no screen is started from one that is
     * going away. The tag is "setting" when fromSetting is true and "community" otherwise.
     */
    public static void open(FragmentActivity activity, boolean fromSetting) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LoginActivity.start(activity, fromSetting ? "setting" : "community");
    }
}
