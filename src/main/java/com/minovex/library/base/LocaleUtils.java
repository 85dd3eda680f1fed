/*
 * Builds a language tag from the JVM default locale by joining language and country with a hyphen;
 * it keeps no state.
 */
package com.minovex.library.base;

import java.util.Locale;

public final class LocaleUtils {

    private LocaleUtils() {
    }

    /**
     * The device language with its country when one is set, e.g. "en-US" or "zh-TW"; just the
     * language, e.g. "fr", otherwise.
     */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        // An empty country would otherwise leave a trailing hyphen, such as "fr-".
        if (country == null || country.isEmpty()) {
            return locale.getLanguage();
        }
        return locale.getLanguage() + "-" + country;
    }
}
