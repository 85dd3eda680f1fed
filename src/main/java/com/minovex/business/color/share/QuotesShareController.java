/*
 * Only the contract: in QuotesShareHelper all three start calls run the same setting, and a call
 * made while one runs is dropped.
 */
package com.minovex.business.color.share;

/**
 * Sets a finished picture as the device wallpaper. {@link #show(String)}, {@link #open(String)}
 * and {@link #start(String)} all start it for the picture id; {@link #release()} drops a setting
 * still running when the page goes away.
 */
public interface QuotesShareController {
    void show(String imageId);

    void open(String imageId);

    void start(String imageId);

    void release();
}
