package com.minovex.business.main;

import com.minovex.abtest.ABTestManager;
import com.paintitfunny.colorbynumber.R;

/**
 * pageItems is flat, with four slots per tab: type, title, selected icon, icon. Tab 2's icon sits
 * at 2*4+3 = 11.
 */
public class MainPageTabItems {

    /**
     * Aliases MainPageTabConfig.tabConfig, so the title write below changes that array too.
     */
    private static Object[] pageItems = MainPageTabConfig.tabConfig;

    static {
        boolean explore = "new".equals("gp".equals("cn") ? ABTestManager.getInstance().getString("dailyquotes_cn", "off") : "new");
        if (explore) {
            // Slot 5 is tab 1's title.
            pageItems[5] = R.string.pbn_title_explore;
        }
    }

    public enum MainPageType {
        PageType_Library,
        PageType_Daily,
        PageType_Activity,
        PagetType_MyWorks,
    }


    public static int getPageCount() {
        return pageItems.length / 4;
    }

    public static MainPageType getPageType(int index) {
        return (MainPageType) pageItems[index * 4 + 0];
    }

    public static int getPageTitle(int index) {
        return (int) pageItems[index * 4 + 1];
    }

    public static int getPageIcon(int index) {
        return (int) pageItems[index * 4 + 3];
    }

    public static int getPageIconSelected(int index) {
        return (int) pageItems[index * 4 + 2];
    }
}
