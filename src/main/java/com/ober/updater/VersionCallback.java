package com.ober.updater;

/**
 * Told by AppUpdater.check how the running version relates to the one seen at the last start.
 */
public interface VersionCallback {
    /**
     * The version changed: oldVersion is the one seen last time (null when none was ever stored,
     * i.e. a fresh install or an install from before the updater), newVersion the running one.
     */
    void onVersionResolved(Version oldVersion, Version newVersion);

    /**
     * Same version as at the last start.
     */
    void onVersionResolved(Version newVersion);
}
