/*
 * Used only through its class object; the private constructor blocks any instantiation.
 */
package com.minovex.global.base;

/**
 * Monitor for work that must not run twice at once across the app (synchronized on
 * SyncLock.class). It has no instances.
 */
public final class SyncLock {

    private SyncLock() {
    }
}
