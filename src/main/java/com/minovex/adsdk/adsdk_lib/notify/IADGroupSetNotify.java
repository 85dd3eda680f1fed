/*
 * Declares the callbacks one placement sends to the app; all but OnAdLoadFailed and OnAdTryRefresh
 * name the ad unit.
 */
package com.minovex.adsdk.adsdk_lib.notify;

/**
 * Events of one placement, given to the app. Ids are ad unit ids.
 */
public interface IADGroupSetNotify {
    void OnAdClicked(String adUnitId);

    void OnAdClosed(String adUnitId);

    void OnAdLeavingApplication(String adUnitId);

    void OnAdLoad(String adUnitId);

    void OnAdGroupLoad(String adUnitId);

    void OnAdLoadFailed();

    void OnAdShow(String adUnitId);

    void OnAdTryRefresh();
}
