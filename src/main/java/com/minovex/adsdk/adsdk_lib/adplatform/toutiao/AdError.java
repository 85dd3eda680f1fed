/*
 * Three negative int codes; FailureInfo's no-argument constructor uses ERROR_AD_TIMEOUT.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.toutiao;

/**
 * Error codes the Toutiao adapters report on their own.
 */
public class AdError {
    public static final int ERROR_AD_UNKNOWN = -1;
    public static final int ERROR_AD_FAIL = -2;
    public static final int ERROR_AD_TIMEOUT = -3;
}
