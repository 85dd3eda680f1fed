/*
 * Holds test-paint state in static fields: an enabled flag and a list set by callers, plus a
 * per-day show counter kept in SharedPreferences. recordShowCount resets the count to 1 when
 * UserDateManager's day index changes and otherwise increments it, capped at 4.
 */
package com.minovex.business.library.gallery;

import android.content.Context;
import android.content.SharedPreferences;

import com.minovex.App;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.userdate.UserDateManager;

import java.util.List;

public class TestPaintStore {

    private static SharedPreferences prefs;
    private static boolean enabledFlag;
    private static List<ImgEntity> testPaints;

    public static void setTestPaintEnabled(boolean enabled) {
        enabledFlag = enabled;
    }

    public static void setTestPaints(List<ImgEntity> testPaints) {
        TestPaintStore.testPaints = testPaints;
    }

    public static List<ImgEntity> getTestPaints() {
        return testPaints;
    }

    public static boolean isTestPaintEnabled() {
        return enabledFlag;
    }

    public static void recordShowCount() {
        ensurePrefs();
        int today = UserDateManager.daysSinceFirstCreate();
        int lastDay = prefs.getInt("last_day", 0);
        int count = prefs.getInt("count", 0);
        if (lastDay != today) {
            prefs.edit().putInt("last_day", today).putInt("count", 1).apply();
        } else {
            // Stops at 4, the value at which canShowToday starts returning false.
            if (count == 4) return;
            prefs.edit().putInt("count", count + 1).apply();
        }
    }

    /**
     * Reads only the stored count, not the day, so a count of 4 from an earlier day still returns
     * false until recordShowCount runs on a new day.
     */
    public static boolean canShowToday() {
        ensurePrefs();
        int count = prefs.getInt("count", 0);
        return count < 4;
    }

    /**
     * Opens the preference file on first use; both counter methods call this before reading.
     */
    private static void ensurePrefs() {
        if (prefs == null) {
            prefs = App.getInstance().getSharedPreferences("pref_test_paint_patch_v0", Context.MODE_PRIVATE);
        }
    }
}
