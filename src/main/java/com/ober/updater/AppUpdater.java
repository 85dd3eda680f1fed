/*
 * Compares the version name passed to check with the one UpdaterVersionStore kept from the
 * previous call, using Version's part-by-part ordering, then overwrites the stored value. The
 * callback gets the one-argument form when the two are equal and the two-argument form otherwise.
 * init only builds the object; nothing is read or written until check runs.
 */
package com.ober.updater;

import android.content.Context;

/**
 * Tells the app, once per start, whether it was installed fresh, updated or started again on the
 * same version, by comparing the running version with the one stored at the last start.
 */
public class AppUpdater {

    private final Context context;
    private final VersionCallback callback;

    private AppUpdater(Context context, VersionCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public static AppUpdater init(Context context, VersionCallback callback) {
        return new AppUpdater(context, callback);
    }

    /**
     * currentVersion is the running version name, e.g. "2.11.2". A stored version that can't be
     * read counts as none. The running version is stored before the callback is told, so a crash
     * in the callback does not repeat the update on the next start. A downgrade is reported as a
     * change too.
     */
    public void check(Context context, String currentVersion) {
        // An unparsable running version throws before anything is stored, so the stored value
        // stays as it was.
        Version current = Version.parse(currentVersion);
        if (current == null) {
            throw new IllegalArgumentException("bad version " + currentVersion);
        }
        // The context passed to check takes priority; the one given to init is used only when it
        // is null.
        UpdaterVersionStore store = new UpdaterVersionStore(context != null ? context : this.context);
        Version stored = Version.parse(store.getVersion());
        store.setVersion(current.toString());
        if (callback == null) {
            return;
        }
        // Equality goes through compareTo, so a stored "2.11" and a running "2.11.0" count as the
        // same version.
        if (stored != null && stored.compareTo(current) == 0) {
            callback.onVersionResolved(current);
        } else {
            callback.onVersionResolved(stored, current);
        }
    }
}
