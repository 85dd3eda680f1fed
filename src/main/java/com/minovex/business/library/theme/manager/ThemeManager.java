/*
 * Provides one lazily created ThemeManager shared by all callers. getInstance tests the static
 * field, then tests it again while holding the SyncLock class monitor, so two threads that both
 * pass the first test still create only one instance.
 */
package com.minovex.business.library.theme.manager;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.minovex.business.library.theme.entity.ThemeListData;

public class ThemeManager {

    private static ThemeManager instance;

    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (com.minovex.global.base.SyncLock.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so the only instance comes from getInstance.
     */
    private ThemeManager() {

    }

    public void setTheme(String themeName) {

    }

    public void applyTheme(Fragment fragment, Activity activity, ThemeListData.ThemeListEntity newThemeBean) {

    }

}
