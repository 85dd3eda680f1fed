/*
 * Plain settings holder that ShimmerFrameLayout reads when it starts its animation and draws; the
 * fields are package-private so the layout reads them directly. The builder edits a private
 * instance, and build hands out a new copy each time. A built Shimmer is therefore not changed by
 * later builder calls, and one builder can make several.
 */
package com.minovex.shimmer;

import androidx.annotation.ColorInt;

/**
 * Settings of a shimmer: a band of highlight colour that sweeps across a ShimmerFrameLayout again
 * and again. Made with {@link ColorHighlightBuilder}.
 */
public class Shimmer {

    /**
     * 0 and 2 sweep across the width, 1 and 3 down the height; 2 and 3 run the sweep backwards.
     */
    public static final int DIRECTION_LEFT_TO_RIGHT = 0;
    public static final int DIRECTION_TOP_TO_BOTTOM = 1;
    public static final int DIRECTION_RIGHT_TO_LEFT = 2;
    public static final int DIRECTION_BOTTOM_TO_TOP = 3;

    /** Colour at the middle of the band; its alpha is the band's strength. */
    @ColorInt
    int highlightColor = 0x80ffffff;
    /** Alpha (0 to 1) of a layer of the highlight colour laid over the whole view under the band. */
    float baseAlpha = 0f;
    /** Milliseconds for one sweep. */
    long duration = 1000L;
    /** Whether the sweep starts by itself once the layout is shown with these settings. */
    boolean autoStart = true;
    /** Whether the shimmer is drawn only where the layout's children are. */
    boolean clipToChildren = true;
    /**
     * The layout draws any value other than the four constants like top to bottom.
     */
    int direction = DIRECTION_LEFT_TO_RIGHT;
    /** Width of the band as a part of the view's size along the sweep. */
    float bandRatio = 0.5f;

    public static class ColorHighlightBuilder {

        /**
         * The instance the setters edit; it is never handed out itself.
         */
        private final Shimmer shimmer = new Shimmer();

        public ColorHighlightBuilder setHighlightColor(@ColorInt int color) {
            shimmer.highlightColor = color;
            return this;
        }

        /**
         * Clamped to 0..1.
         */
        public ColorHighlightBuilder setBaseAlpha(float alpha) {
            // For example 1.5 becomes 1 and -0.2 becomes 0.
            shimmer.baseAlpha = Math.max(0f, Math.min(1f, alpha));
            return this;
        }

        public ColorHighlightBuilder setDuration(long millis) {
            // Zero is allowed.
            if (millis < 0) {
                throw new IllegalArgumentException("Given a negative duration: " + millis);
            }
            shimmer.duration = millis;
            return this;
        }

        public ColorHighlightBuilder setAutoStart(boolean autoStart) {
            shimmer.autoStart = autoStart;
            return this;
        }

        public ColorHighlightBuilder setClipToChildren(boolean clip) {
            shimmer.clipToChildren = clip;
            return this;
        }

        /**
         * One of the DIRECTION_ constants.
         */
        public ColorHighlightBuilder setDirection(int direction) {
            shimmer.direction = direction;
            return this;
        }

        /**
         * Copies every field, bandRatio included, into a new Shimmer.
         */
        public Shimmer build() {
            Shimmer copy = new Shimmer();
            copy.highlightColor = shimmer.highlightColor;
            copy.baseAlpha = shimmer.baseAlpha;
            copy.duration = shimmer.duration;
            copy.autoStart = shimmer.autoStart;
            copy.clipToChildren = shimmer.clipToChildren;
            copy.direction = shimmer.direction;
            copy.bandRatio = shimmer.bandRatio;
            return copy;
        }
    }
}
