/*
 * Fingerprints a config text as a 32-character lower-case MD5 hex string.
 */
package com.minovex.adsdk.adsdk_lib.impl.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a config text, as lower-case hex. A null text hashes like "".
 */
public class ConfigHasher {
    public static String hash(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff prints each byte as two hex digits, so byte -1 gives "ff" and
                // not a sign-extended value.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 the result is the decimal String.hashCode, so its form differs from the
            // hex digest.
            return String.valueOf(text == null ? 0 : text.hashCode());
        }
    }
}
