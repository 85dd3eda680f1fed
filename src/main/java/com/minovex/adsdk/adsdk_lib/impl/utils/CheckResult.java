/*
 * Holds a count for a check to fill in for its caller; it starts at zero.
 */
package com.minovex.adsdk.adsdk_lib.impl.utils;

/**
 * Out-parameter of a readiness check: how many candidate ads were found.
 */
public class CheckResult {
    public int count = 0;
}
