package com.minovex.adsdk.adsdk_lib.notify;

/**
 * Ad format of a placement. The ordinal is the int ad type the app's listeners carry.
 */
public enum ADType {
    None,
    Interstitial,
    Banner,
    Reward,
    Native
}
