/*
 * Changes where confetti starts and how it moves. Each piece starts below the bottom edge in the
 * middle 60% of the width, with an upward speed of sqrt(2·g·rise) that carries it a chosen height.
 * Gravity then bends its path back down.
 */
package com.minovex.business.color.draw.guide;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * The confetti of {@link DrawingGuideView} shot upwards from the bottom edge: each piece flies up
 * in a fountain, slows under gravity and falls back, then is shot again.
 */
public class ColorPresenter extends DrawingGuideView {
    /**
     * Gravity in dp per second squared, multiplied by the display density to get pixels.
     */
    static final float GRAVITY_DP = 700f;

    public ColorPresenter(Activity activity, FrameLayout container) {
        super(activity, container);
    }

    @Override
    protected void spawn(Piece p, int width, int height, boolean anywhere) {
        super.spawn(p, width, height, anywhere);
        float density = container.getResources().getDisplayMetrics().density;
        p.x = width * (0.2f + random.nextFloat() * 0.6f);
        p.y = height + p.size + (anywhere ? random.nextFloat() * height * 0.5f : 0f);
        // fast enough to reach between half and the whole height
        float rise = height * (0.5f + random.nextFloat() * 0.5f);
        // Example: density 2 and a rise of 1000 px give -sqrt(2·700·2·1000), about -1673 px/s.
        p.vy = -(float) Math.sqrt(2 * GRAVITY_DP * density * rise);
    }

    @Override
    protected boolean step(Piece p, float dt, int width, int height) {
        float density = container.getResources().getDisplayMetrics().density;
        // Gravity is added before the base step moves the piece, so the new speed applies in this
        // frame.
        p.vy += GRAVITY_DP * density * dt;
        super.step(p, dt, width, height);
        // A rising piece stays alive even while still below the bottom, where it starts; it is
        // re-shot only after falling past it.
        return p.vy < 0 || p.y < height + p.size * 2;
    }
}
