/*
 * Static table describing the bottom tabs of the main page.
 */
package com.minovex.business.main;

import com.paintitfunny.colorbynumber.R;

public class MainPageTabConfig {
    /**
     * Flat array with four entries per tab, in order: page type, title string, checked icon,
     * normal icon; three tabs give twelve elements.
     */
    public static Object[] tabConfig = new Object[]{
            MainPageTabItems.MainPageType.PageType_Library, R.string.pbn_main_bottom_tab_0, R.drawable.ic_main_library_checked, R.drawable.ic_main_library_normal,
            MainPageTabItems.MainPageType.PageType_Daily, R.string.pbn_main_bottom_tab_1, R.drawable.ic_main_daily_checked, R.drawable.ic_main_daily_normal,
            MainPageTabItems.MainPageType.PagetType_MyWorks, R.string.pbn_main_bottom_tab_2, R.drawable.ic_main_self_checked, R.drawable.ic_main_self_normal,
    };
}
