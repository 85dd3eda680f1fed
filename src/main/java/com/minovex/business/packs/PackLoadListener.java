/*
 * One-method callback that fires when a pack picture load ends, whatever the outcome.
 */
package com.minovex.business.packs;

/**
 * Told when a pack picture has finished loading, whether it loaded or failed.
 */
public interface PackLoadListener {
    void onLoadFinished();
}
