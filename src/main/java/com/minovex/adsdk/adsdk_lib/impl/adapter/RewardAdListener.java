/*
 * Adds a reward callback, doing nothing by default, to the ad events.
 */
package com.minovex.adsdk.adsdk_lib.impl.adapter;

/**
 * Events of a rewarded ad: those of AdEventListener plus the reward.
 */
public interface RewardAdListener extends AdEventListener {
    default void onRewarded() {
    }
}
