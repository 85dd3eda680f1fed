/*
 * Adds nothing to RewardAdController and only passes the placement through.
 */
package com.minovex.business.ads;

public class PicRewardAdController extends RewardAdController {
    public PicRewardAdController(String placement) {
        super(placement);
    }
}
