package com.minovex.adsdk.adsdk_lib.notify;

/**
 * A group of ad tasks of one placement.
 */
public interface IADGroup {
    /**
     * S_OK: a task of the group has a fresh ad. S_FALSE: the request ended with only an expired ad
     * at hand. E_FAIL: the request ended with no ad.
     */
    enum ADGroup_Status {None, Requesting, S_OK, S_FALSE, E_FAIL}
}
