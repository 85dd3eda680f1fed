/*
 * Holds one constant version string, which nVersion returns.
 */
package com.minovex.color.fill.filler;

/**
 * Version of the fill engine, printed at start-up.
 */
public class FillColorFillerN {

    public static final String VERSION = "fill-java-1.0";

    public static String nVersion() {
        return VERSION;
    }
}
