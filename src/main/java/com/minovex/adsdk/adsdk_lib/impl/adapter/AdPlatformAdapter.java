/*
 * Exposes the pixel width and height an ad view of a placement may take.
 */
package com.minovex.adsdk.adsdk_lib.impl.adapter;

/**
 * Size a placement's ad view may take, in pixels, registered per platform and placement.
 */
public interface AdPlatformAdapter {
    float getWidth();

    float getHeight();
}
