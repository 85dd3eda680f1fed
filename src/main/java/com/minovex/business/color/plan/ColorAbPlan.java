/*
 * A single Prefs boolean read with false as its default, so a user counts as a plan user only
 * after setAbPlanUser(true) has been stored.
 */
package com.minovex.business.color.plan;

import com.minovex.library.base.Prefs;

/**
 * Whether this user was put into the older colouring A/B plan (kept in Prefs); such users keep
 * plan "a" unless their user tag says otherwise.
 */
public class ColorAbPlan {

    private static final String KEY_AB_PLAN_USER = "pref_color_ab_plan_user";

    public static boolean isAbPlanUser() {
        return Prefs.getBoolean(KEY_AB_PLAN_USER, false);
    }

    public static void setAbPlanUser(boolean abPlanUser) {
        Prefs.putBoolean(KEY_AB_PLAN_USER, abPlanUser);
    }
}
