/*
 * Two independent Prefs booleans with false as default; each getter only reads its key and each
 * setter only writes its own.
 */
package com.minovex.business.color.tips;

import com.minovex.library.base.Prefs;

/**
 * One-time hint flags kept in Prefs: the welcome hint gift was given, and the user's hints were
 * initialised (first sync).
 */
public class TipsManager {

    /**
     * Renaming either key makes the flag read false again for users who already had it set.
     */
    private static final String KEY_GIFT_RECEIVED = "pref_tips_gift_received";
    private static final String KEY_TIPS_INIT = "pref_tips_init";

    public static boolean isTipsGiftReceived() {
        return Prefs.getBoolean(KEY_GIFT_RECEIVED, false);
    }

    public static void setTipsGiftReceived(boolean received) {
        Prefs.putBoolean(KEY_GIFT_RECEIVED, received);
    }

    public static boolean isTipsInit() {
        return Prefs.getBoolean(KEY_TIPS_INIT, false);
    }

    public static void setTipsInit(boolean init) {
        Prefs.putBoolean(KEY_TIPS_INIT, init);
    }
}
