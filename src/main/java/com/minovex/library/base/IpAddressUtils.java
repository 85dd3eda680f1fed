/*
 * Checks address text purely by its characters, without any DNS lookup.
 */
package com.minovex.library.base;

/**
 * Address format checks used by NetworkUtils.
 */
final class IpAddressUtils {

    private IpAddressUtils() {
    }

    /**
     * True for a dotted-quad IPv4 address: four decimal parts of 0 to 255, e.g. "192.168.0.1".
     * IPv6 text such as "fe80::1" and null are false.
     */
    static boolean isIpv4(String address) {
        if (address == null) {
            return false;
        }
        // Limit -1 keeps trailing empty parts, so "1.2.3.4." splits into five parts and is
        // rejected, rather than into four and accepted.
        String[] parts = address.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            // The three-character limit keeps parseInt far from int overflow. Leading zeros pass,
            // so "010" is read as 10.
            if (part.isEmpty() || part.length() > 3) {
                return false;
            }
            for (int i = 0; i < part.length(); i++) {
                if (!Character.isDigit(part.charAt(i))) {
                    return false;
                }
            }
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
