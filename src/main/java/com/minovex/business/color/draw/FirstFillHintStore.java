/*
 * Counts distinct image ids in preferences until three are recorded, then sets a persistent closed
 * flag and deletes the stored set. Writes go through AsyncRunner, so recordFilledImage does not do
 * the preference work on the caller's thread.
 */
package com.minovex.business.color.draw;

import com.minovex.library.base.AsyncRunner;
import com.minovex.library.base.Prefs;

import java.util.HashSet;
import java.util.Set;

public class FirstFillHintStore {


    public static void recordFilledImage(String id) {
        AsyncRunner.execute(() -> {
            addFilledId(id);
        });
    }

    /**
     * Trace: with no set stored, a set holding only id is saved. When the stored set has 2 ids and
     * a new id is added, it reaches 3, so the store closes and the key is removed. A duplicate id
     * changes nothing and is not rewritten.
     */
    private static void addFilledId(String id) {
        if (isClosed()) {
            return;
        }
        Set<String> filledIds = Prefs.getStringSet("pref_key_ftfoh_filled_ids");
        if (filledIds == null) {
            filledIds = new HashSet<>(1);
            filledIds.add(id);
            Prefs.putStringSet("pref_key_ftfoh_filled_ids", filledIds);
        } else {
            // This guards a stored set that already holds 3 or more ids but was never closed: the
            // store closes without adding the id.
            if (filledIds.size() >= 3) {
                close();
                Prefs.remove("pref_key_ftfoh_filled_ids");
                return;
            }
            if (filledIds.add(id)) {
                Prefs.putStringSet("pref_key_ftfoh_filled_ids", filledIds);
            }
            if (filledIds.size() >= 3) {
                close();
                Prefs.remove("pref_key_ftfoh_filled_ids");
            }
        }
    }

    public static boolean isClosed() {
        return Prefs.getBoolean("pref_key_ftfoh_closed", false);
    }

    public static void close() {
        Prefs.putBoolean("pref_key_ftfoh_closed", true);
    }

}
