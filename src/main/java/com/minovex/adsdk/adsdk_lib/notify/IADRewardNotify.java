/*
 * Adds the reward callback, with its item and action, to the placement events.
 */
package com.minovex.adsdk.adsdk_lib.notify;

/**
 * A placement notify that also wants the reward of a rewarded ad.
 */
public interface IADRewardNotify extends IADGroupSetNotify {
    void OnRewarded(String adUnitId, Object item, String action);
}
