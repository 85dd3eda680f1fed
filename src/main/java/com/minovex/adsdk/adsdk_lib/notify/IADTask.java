/*
 * Declares what a placement reads from each of its ad tasks: its id, its network and its load
 * state.
 */
package com.minovex.adsdk.adsdk_lib.notify;

/**
 * One ad unit of one network inside a placement.
 */
public interface IADTask {
    /**
     * Dirty: the ad was shown and is used up. Expire: loaded, but older than its lifetime.
     */
    enum ADTask_State {None, Requesting, S_OK, E_FAIL, Expire, Dirty}

    String GetID();

    ADPlatform GetADPlatform();

    ADTask_State GetState();
}
