/*
 * Holds one compile-time channel constant; the private constructor prevents instances.
 */
package com.minovex;

/**
 * Build-time settings of this app build.
 */
public final class AppConfig {

    /** Distribution channel of this build: "gp" for Google Play. */
    public static final String channel = "gp";

    private AppConfig() {
    }
}
