/*
 * A singleton that builds the set of ids lazily by double-checked locking on the volatile field.
 * The first caller lists the asset folder under the lock, and later calls return the cached set
 * without locking. The set built by that first call is kept for good, so if the context was null
 * or the listing failed, the set stays empty for all later calls.
 */
package com.minovex.data.local;

import android.content.Context;

import com.debug.log.Logger;
import com.minovex.library.base.AppContextHolder;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The pictures bundled with the app, one asset folder each under locald/ (locald/&lt;id&gt;/png is
 * the picture). They live only on the device, so they are loaded from the assets rather than from
 * the server. The folder is listed once, on first use.
 */
public class LocalImageRegistry {

    /** The asset folder of the bundled pictures. */
    public static final String ASSET_DIR = "locald";

    private static final LocalImageRegistry INSTANCE = new LocalImageRegistry();

    /**
     * volatile so a set published by one thread is fully visible to another reading it outside the
     * lock.
     */
    private volatile Set<String> ids;

    public static LocalImageRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the picture is one of the bundled ones.
     */
    public boolean contains(String id) {
        return id != null && load(AppContextHolder.getContext()).contains(id);
    }

    /**
     * Lists the bundled pictures if that was not done yet; an unreadable asset folder gives none.
     */
    public Set<String> load(Context context) {
        Set<String> result = ids;
        if (result == null) {
            synchronized (this) {
                // Read again under the lock so a thread that waited while another one listed the
                // folder uses that result instead of listing again.
                result = ids;
                if (result == null) {
                    result = new HashSet<>();
                    if (context != null) {
                        try {
                            // Each entry name under the folder is taken as a picture id; list
                            // returns names only, not paths.
                            String[] names = context.getAssets().list(ASSET_DIR);
                            if (names != null) {
                                Collections.addAll(result, names);
                            }
                        } catch (IOException e) {
                            Logger.warn("LocalImageRegistry", "bundled pictures unreadable " + e);
                        }
                    }
                    // Wrapped unmodifiable because the one shared set is handed to every caller.
                    result = Collections.unmodifiableSet(result);
                    ids = result;
                }
            }
        }
        return result;
    }
}
