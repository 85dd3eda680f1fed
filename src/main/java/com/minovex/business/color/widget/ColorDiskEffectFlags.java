/*
 * Holds a static switch for the color disk effect; disableEffect reads the "eff_color_disk" test
 * value and then clears the switch that isEffectEnabled reports.
 */
package com.minovex.business.color.widget;

import com.minovex.abtest.ABTestManager;

public class ColorDiskEffectFlags {

    private static boolean effectEnabled;


    public static void disableEffect() {
        ABTestManager.getInstance().getString("eff_color_disk", "off");
        "on".equals("off");
        effectEnabled = false;
    }

    public static boolean isEffectEnabled() {
        return effectEnabled;
    }
}
