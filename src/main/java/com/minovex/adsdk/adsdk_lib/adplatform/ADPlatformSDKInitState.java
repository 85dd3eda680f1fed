/*
 * Four enum constants, in ordinal order None, Initializing, Success, Failure.
 */
package com.minovex.adsdk.adsdk_lib.adplatform;

/**
 * Init state of one network SDK.
 */
public enum ADPlatformSDKInitState {
    None,
    Initializing,
    Success,
    Failure
}
