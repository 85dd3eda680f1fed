/*
 * Lists the ad networks, where None means no network and is never counted as enabled.
 */
package com.minovex.adsdk.adsdk_lib.notify;

/**
 * The ad networks an ad unit can come from. The config names a unit's network by its string form
 * (see ADConfigUtils).
 */
public enum ADPlatform {
    None,
    AdMob,
    AppLovin,
    Facebook,
    IronSource,
    Chartboost,
    Vungle,
    Unity,
    AdColony,
    MoPub,
    Toutiao,
    GDT
}
