/*
 * Holds one process-wide mutable switch that any code can flip at runtime; nothing in this class
 * reads it.
 */
package com.minovex.common.analyze;

/**
 * Switches of the extra (attribution) analytics. When enabled, the install's media source stored
 * in Prefs ("pref_media_source") is taken into account, e.g. for the first-day ad rules of
 * organic users.
 */
public final class AnalyticsExtras {

    public static boolean enabled = true;

    private AnalyticsExtras() {
    }
}
