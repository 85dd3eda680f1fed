/*
 * A plain enum with no fields; each constant names one step in an ad's load, show, click and close
 * cycle, from Start to OnAdTryRefresh.
 */
package com.minovex.business.ads;

/**
 * The ad events an AdEventLogger can send analytics entries for.
 */
public enum ADLogEventType {
    Start,
    OnAdLoad,
    OnAdGroupLoad,
    OnAdLoadFailed,
    OnAdShow,
    OnAdShowFailed,
    OnAdClicked,
    OnAdClosed,
    OnAdLeavingApplication,
    OnAdTryRefresh
}
