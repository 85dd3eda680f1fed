// Stand-in for the MoPub SDK (com.mopub:mopub-sdk): the reward of a completed rewarded video.
package com.mopub.common;

/**
 * Empty here; MoPub's reward carries a label, an amount and whether it succeeded.
 */
public class MoPubReward {
}
