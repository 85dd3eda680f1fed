// Stand-in for the MoPub SDK (com.mopub:mopub-sdk): the rewarded video manager's setup, which has
// nothing to set up here.
package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.MediationSettings;

public class MoPubRewardedVideoManager {
    /**
     * Empty here, whereas MoPub's manager sets itself up with the activity.
     */
    public static void init(Activity activity, MediationSettings... mediationSettings) {
    }
}
