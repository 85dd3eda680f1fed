/*
 * Runs the achievement upgrade step at most once, guarded by a preference key that is checked
 * first and written last. The manager is made available and every badge is marked shown before the
 * key is set.
 */
package com.minovex.data.userachieve.migration;

import com.debug.log.Logger;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.library.base.Prefs;

/**
 * Brings the achievements of a user upgrading from a version before 1.18 into this one, once:
 * their achievements are kept from now on, and every badge they already hold counts as shown, so
 * the upgrade does not bring a row of popups for old badges.
 */
public final class AchieveMigration {

    static final String KEY_MIGRATED_FROM = "user_achieve_migrated_from";

    private AchieveMigration() {
    }

    public static void migrateFrom(String lastVersion) {
        if (Prefs.getString(KEY_MIGRATED_FROM) != null) {
            return;
        }
        AchieveManager manager = AchieveManager.getInstance();
        manager.setAvailable(true);
        manager.markAllShown();
        // Written after both manager calls, so a stop before this point runs them again next time.
        // A null version is stored as an empty string so the key is still set and the check above
        // returns early.
        Prefs.putString(KEY_MIGRATED_FROM, lastVersion == null ? "" : lastVersion);
        Logger.info("AchieveMigration", "achievements migrated from " + lastVersion);
    }
}
