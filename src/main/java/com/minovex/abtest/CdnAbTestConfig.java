/*
 * Persists a CDN A/B flag in Prefs: "off" removes the key, any other value stores 1, and
 * isCdnAbTestOn reports whether 1 is stored.
 */
package com.minovex.abtest;

import com.minovex.library.base.Prefs;

public class CdnAbTestConfig {
    public static void saveCdnAbTestFlag(String cdnAbTest) {
        if ("gp".equals("cn")) {
            return;
        }
        if ("off".equals(cdnAbTest)) {
            Prefs.remove("cdn_abtest");
        } else {
            Prefs.putInt("cdn_abtest", 1);
        }
    }

    public static boolean isCdnAbTestOn() {
        if ("gp".equals("cn")) {
            return false;
        }
        return Prefs.getInt("cdn_abtest", 0) == 1;
    }
}
