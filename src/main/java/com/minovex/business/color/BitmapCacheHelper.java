/*
 * Process-wide store from keys to BitmapHolders shared between pages. One page puts a holder under
 * a key it passes in an intent, and the next page takes or reads it. Every method locks the class,
 * and a null key is ignored everywhere.
 */
package com.minovex.business.color;

import com.minovex.library.base.BitmapHolder;

import java.util.HashMap;

/**
 * Hands bitmaps from one page to the next (the colouring page to the finish page) by key, as
 * bitmaps are too large for an intent. take removes the entry, getHolder leaves it.
 */
public class BitmapCacheHelper {

    private static final HashMap<String, BitmapHolder> CACHE = new HashMap<>();

    public static synchronized void put(String key, BitmapHolder holder) {
        if (key == null) {
            return;
        }
        // Putting null clears the key, so a stale holder from an earlier hand-off is not picked
        // up.
        if (holder == null) {
            CACHE.remove(key);
        } else {
            CACHE.put(key, holder);
        }
    }

    public static synchronized BitmapHolder take(String key) {
        return key == null ? null : CACHE.remove(key);
    }

    public static synchronized BitmapHolder getHolder(String key) {
        return key == null ? null : CACHE.get(key);
    }
}
