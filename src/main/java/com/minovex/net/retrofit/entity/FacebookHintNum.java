/*
 * A single public int field, set by the constructor and sent as the request body.
 */
package com.minovex.net.retrofit.entity;

/**
 * Body of POST /paint/v1/operation/hint/{linkId}: how many hints the user took from the link.
 */
public class FacebookHintNum {
    public int num;

    public FacebookHintNum(int num) {
        this.num = num;
    }
}
