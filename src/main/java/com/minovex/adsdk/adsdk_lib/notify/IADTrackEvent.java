/*
 * Declares the tracking calls for each ad request and each failed load, giving format, network and
 * unit, plus the error code on failure.
 */
package com.minovex.adsdk.adsdk_lib.notify;

/**
 * Receives ad request and load-failure tracking.
 */
public interface IADTrackEvent {
    void TrackADRequest(ADType adType, ADPlatform adPlatform, String adUnitId);

    void TrackADLoadFail(ADType adType, ADPlatform adPlatform, String adUnitId, int errCode);
}
