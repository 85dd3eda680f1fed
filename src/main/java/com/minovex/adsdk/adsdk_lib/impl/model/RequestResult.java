/*
 * Holds one flag for a load step to set for its caller; it starts false.
 */
package com.minovex.adsdk.adsdk_lib.impl.model;

/**
 * Out-parameter of a load step: created tells that the step made (or itself handled) the
 * instance.
 */
public class RequestResult {
    public boolean created = false;
}
