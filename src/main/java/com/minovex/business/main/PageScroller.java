/*
 * A Scroller whose two startScroll overloads both force DURATION (600 ms) and discard the duration
 * passed in, so every page change lasts the same time whatever its distance. The interpolator is
 * passed through unchanged.
 */
package com.minovex.business.main;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * The main ViewPager's scroller: every page turn takes DURATION, so switching tabs glides.
 */
class PageScroller extends Scroller {
    static final int DURATION = 600;

    PageScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Without this override the four-argument form would use Scroller's default duration.
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
