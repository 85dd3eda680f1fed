// Stand-in for the MoPub SDK (com.mopub:mopub-sdk): the rewarded video entry point. It holds the
// one global listener; a load (none is made by the app's code) would answer no fill to it.
package com.mopub.mobileads;

public class MoPubRewardedVideos {
    private static MoPubRewardedVideoListener listener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }
}
