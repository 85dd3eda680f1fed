package com.minovex.common.share;

import com.minovex.library.base.Prefs;

import java.util.HashSet;
import java.util.Set;

/**
 * The ids of pictures whose colouring progress was lost and still waits for a rescue, kept in the
 * preferences so a pending rescue survives a restart.
 */
public class LostProgressRecorder {
    static final String KEY = "lost_progress_ids";
    private static final LostProgressRecorder INSTANCE = new LostProgressRecorder();

    public static LostProgressRecorder getInstance() {
        return INSTANCE;
    }

    /**
     * A copy, so the caller may remove ids while iterating it.
     */
    public synchronized Set<String> getLostIds() {
        Set<String> stored = Prefs.getStringSet(KEY);
        return stored == null ? new HashSet<>() : new HashSet<>(stored);
    }

    public synchronized void remove(String imgId) {
        Set<String> ids = getLostIds();
        if (ids.remove(imgId)) {
            Prefs.putStringSet(KEY, ids);
        }
    }
}
