/*
 * Keeps one in-memory map from deeplink type to its data, and every method holds the instance
 * lock, so writes from the splash screen and reads elsewhere see one state. Only this package can
 * add entries; readers either peek at an entry or remove it.
 */
package com.minovex.business.library.bonus;

import com.minovex.data.deeplink.DeeplinkData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The deeplinks the app was opened with that are not handled yet, one per type ("bonus",
 * "coloring", "hints"), kept for the life of the process.
 */
public class DeeplinkCache {
    private static final DeeplinkCache INSTANCE = new DeeplinkCache();

    /**
     * LinkedHashMap keeps insertion order, which getPending() relies on when it takes the last
     * entry.
     */
    private final Map<String, DeeplinkData> pending = new LinkedHashMap<>();

    public static DeeplinkCache getInstance() {
        return INSTANCE;
    }

    synchronized void put(DeeplinkData data) {
        // A null link, or one without a type, is dropped; a second link of a type already stored
        // replaces the first.
        if (data != null && data.type != null) {
            pending.put(data.type, data);
        }
    }

    /**
     * The most recent pending deeplink of any type, or null. A "hints" link is acted on where it
     * is read here (the main screen queues its dialog), so it is no longer pending afterwards.
     */
    public synchronized DeeplinkData getPending() {
        DeeplinkData last = null;
        for (DeeplinkData data : pending.values()) {
            last = data;
        }
        // Only "hints" is removed here; every other type stays pending until its handler clears
        // it.
        if (last != null && "hints".equals(last.type)) {
            pending.remove(last.type);
        }
        return last;
    }

    public synchronized DeeplinkData getPending(String type) {
        return pending.get(type);
    }

    public synchronized void clear(String type) {
        pending.remove(type);
    }
}
