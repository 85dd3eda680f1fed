/*
 * Holder of two Typeface fields that start as the system defaults and that attach replaces with
 * the Rubik assets; getTypeface maps the FONT_ constants to one of them. Until attach runs,
 * callers get the system fonts.
 */
package com.minovex.ui.widget;

import android.content.Context;
import android.graphics.Typeface;

import com.debug.log.Logger;

/**
 * The Rubik fonts used for English text, loaded from the assets once attached to the application.
 * A font that cannot be loaded falls back to the system font of the same weight.
 */
public class EnglishWidget {
    public static final int FONT_REGULAR = 0;
    public static final int FONT_MEDIUM = 1;
    static final String REGULAR_ASSET = "Rubik-Regular.ttf";
    static final String MEDIUM_ASSET = "Rubik-Medium.ttf";

    private Typeface regular = Typeface.DEFAULT;
    private Typeface medium = Typeface.DEFAULT_BOLD;

    public void attach(Context context) {
        // Each font loads on its own, so one missing asset does not stop the other; calling attach
        // again reloads both.
        regular = load(context, REGULAR_ASSET, Typeface.DEFAULT);
        medium = load(context, MEDIUM_ASSET, Typeface.DEFAULT_BOLD);
    }

    /**
     * FONT_MEDIUM gives the medium weight; any other type the regular one.
     */
    public Typeface getTypeface(int fontType) {
        // Example: FONT_MEDIUM (1) gives medium, while FONT_REGULAR or an unknown value such as 5
        // gives regular.
        return fontType == FONT_MEDIUM ? medium : regular;
    }

    private static Typeface load(Context context, String asset, Typeface fallback) {
        try {
            return Typeface.createFromAsset(context.getAssets(), asset);
        } catch (RuntimeException e) {
            Logger.warn("EnglishWidget", "font " + asset + " not loaded: " + e);
            return fallback;
        }
    }
}
