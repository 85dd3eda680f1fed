/*
 * Static accessors for four settings stored through Prefs: hidden, vibrate and sounds as ints, and
 * achieve as a boolean. Only setHidden skips unchanged values and notifies SettingChangeBus,
 * passing true for any nonzero value.
 */
package com.minovex.business.setting;

import com.minovex.library.base.Prefs;

public class SettingPrefs {

    public static int getHidden() {
        // Hidden defaults to 0, while vibrate and sounds default to 1 when never written.
        return Prefs.getInt("settings_hidden", 0);
    }

    public static void setHidden(int enable) {
        // Writing the same value is skipped, so listeners hear only real changes.
        if (getHidden() == enable) {
            return;
        }
        Prefs.putInt("settings_hidden", enable);
        // For example, setHidden(2) after 0 stores 2 and notifies with true.
        SettingChangeBus.getInstance().notifyChange("settings_hidden", enable != 0);
    }

    public static boolean isAchieve() {
        return Prefs.getBoolean("settings_achieve", false);
    }

    public static void setAchieve(boolean enable) {
        Prefs.putBoolean("settings_achieve", enable);
    }

    public static int getVibrate() {
        return Prefs.getInt("settings_vibrate", 1);
    }

    public static void setVibrate(int enable) {
        Prefs.putInt("settings_vibrate", enable);
    }

    public static int getSounds() {
        return Prefs.getInt("settings_sounds", 1);
    }

    public static void setSounds(int enable) {
        Prefs.putInt("settings_sounds", enable);
    }


}
