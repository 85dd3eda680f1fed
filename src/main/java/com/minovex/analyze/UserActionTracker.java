/*
 * Keeps, in memory only, the ids of pictures opened since the process started, and sends user_open
 * for each new one. The set's add both checks and records under the instance lock, so a repeated
 * or null id sends nothing. index is the set size after adding, so the first picture gets 1.
 */
package com.minovex.analyze;

import java.util.HashSet;
import java.util.Set;

/**
 * The distinct pictures the user opens in this run of the app: "user_open" goes out the first
 * time each picture is opened, with how many distinct ones came before.
 */
public final class UserActionTracker {

    private static UserActionTracker instance;

    private final Set<String> opened = new HashSet<>();

    private UserActionTracker() {
    }

    public static synchronized UserActionTracker getInstance() {
        if (instance == null) {
            instance = new UserActionTracker();
        }
        return instance;
    }

    public void trackOpen(String picId) {
        int index;
        synchronized (this) {
            if (picId == null || !opened.add(picId)) {
                return;
            }
            index = opened.size();
        }
        PbnAnalyze.event("user_open", "pic_id", picId, "index", index);
    }
}
