/*
 * The gaps between nudges follow by subtraction: 20 s from the first to the second, and 30 s to
 * the third.
 */
package com.minovex.business.color.tips;

/**
 * When the idle hint nudges come, in ms after the user stopped colouring: after 10 s, 30 s and
 * 60 s.
 */
public class HintTimings {

    public static final long[] delays = {10000L, 30000L, 60000L};
}
