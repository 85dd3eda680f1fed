/*
 * Package-private holder whose three fields start as hidden, zero and empty text. applyTo copies
 * all three onto a UserProfile, overwriting whatever the profile held.
 */
package com.minovex.business.self.mywork;

import android.view.View;

/**
 * The last computed My Works statistics (shown state, completion in tenths of a percent, and the
 * "colored/total" text), copied into profiles built later.
 */
class WorkStats {
    int visibility = View.GONE;
    int count;
    String description = "";

    void applyTo(MyWorksAdapter.UserProfile profile) {
        profile.visibility = visibility;
        profile.count = count;
        profile.description = description;
    }
}
