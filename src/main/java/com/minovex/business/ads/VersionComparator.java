/*
 * Compares dotted version names numerically. Both strings are split on dots, each part is reduced
 * to its leading number, and the pairs are compared left to right, stopping at the first
 * difference.
 */
package com.minovex.business.ads;

/**
 * Compares app version names such as "2.11.2" part by part, as numbers.
 */
public class VersionComparator {

    /**
     * Negative when v1 is older than v2, 0 when equal, positive when newer. Missing parts count
     * as 0 ("1.18" equals "1.18.0"); the digits at the start of a part are its number ("2.1.2-beta"
     * reads as 2.1.2), a part without digits is 0, and a null or empty version is 0.
     */
    public static int compareVersions(String v1, String v2) {
        String[] parts1 = split(v1);
        String[] parts2 = split(v2);
        // The shorter list is padded with zeros: "1.18" against "1.18.1" compares 0 with 1 at
        // index 2 and returns -1.
        int count = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < count; i++) {
            long n1 = i < parts1.length ? leadingNumber(parts1[i]) : 0;
            long n2 = i < parts2.length ? leadingNumber(parts2[i]) : 0;
            if (n1 != n2) {
                // Always -1 or 1, never the difference, so large parts cannot spill into an int
                // result.
                return n1 < n2 ? -1 : 1;
            }
        }
        return 0;
    }

    private static String[] split(String version) {
        if (version == null || version.trim().isEmpty()) {
            return new String[0];
        }
        return version.trim().split("\\.");
    }

    private static long leadingNumber(String part) {
        long value = 0;
        for (int i = 0; i < part.length(); i++) {
            char c = part.charAt(i);
            if (c < '0' || c > '9') {
                break;
            }
            // Example: "12a" gives 1, then 12, then stops at 'a'.
            value = value * 10 + (c - '0');
        }
        return value;
    }
}
