/*
 * Lists the ad formats; config names that are not recognised map to None.
 */
package com.minovex.adsdk.adsdk_lib.notify;

/**
 * Ad format of a placement. The ordinal is the int ad type the app's listeners carry; InterstitialAd
 * carries 1, so its ad goes into the container it is given (the colouring page's banner), else
 * over the activity.
 */
public enum ADType {
    None,
    Banner,
    Interstitial,
    Reward,
    Native
}
