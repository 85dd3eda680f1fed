/*
 * While running, a full-size child view redraws itself every animation frame. onDraw advances each
 * piece by the elapsed time through frame, then draws it as a rotated strip shifted sideways by a
 * sine sway. Subclasses change the motion through spawn and step, which frame calls for each
 * piece; a piece whose step returns false is spawned again. Stopping keeps the pieces where they
 * are, so a restart resumes them, while release drops them and the view.
 */
package com.minovex.business.color.draw.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Confetti raining over the whole container: coloured paper pieces fall from above the top edge,
 * swaying and turning, and are sent up again once they leave the bottom. The effect is a view
 * added to the container on the first {@link #start()}; frames are driven by the view's own
 * animation callbacks, so nothing runs while stopped or detached.
 */
public class DrawingGuideView implements DrawingGuideController {
    static final int[] COLORS = {0xFFFF5A5F, 0xFFFFC83D, 0xFF3DC2FF, 0xFF7ED957, 0xFFB36BFF, 0xFFFF8FD1};
    /**
     * The same pieces are reused for the whole effect; leaving pieces are re-spawned, not
     * replaced.
     */
    static final int PIECE_COUNT = 60;

    protected final FrameLayout container;
    protected final Random random = new Random();
    private final List<Piece> pieces = new ArrayList<>();
    private EffectView effectView;
    private boolean running;
    private long lastFrame;

    public DrawingGuideView(Activity activity, FrameLayout container) {
        this.container = container;
    }

    @Override
    public void start() {
        if (container == null) {
            return;
        }
        if (effectView == null) {
            effectView = new EffectView(container.getContext());
            container.addView(effectView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (!running) {
            running = true;
            // With lastFrame reset, the first frame after a restart has dt 0, so pieces do not
            // jump over the paused time.
            lastFrame = 0;
            effectView.setVisibility(View.VISIBLE);
            // Starts the draw loop, which re-posts itself from onDraw only while running.
            effectView.postInvalidateOnAnimation();
        }
    }

    @Override
    public void stop() {
        // The loop ends at the next draw; the view stays visible with the pieces frozen where last
        // drawn.
        running = false;
    }

    @Override
    public void release() {
        running = false;
        if (effectView != null) {
            container.removeView(effectView);
            effectView = null;
        }
        pieces.clear();
    }

    public boolean isRunning() {
        return running;
    }

    /** Places a piece somewhere above the visible area (or anywhere on the first fill). */
    protected void spawn(Piece p, int width, int height, boolean anywhere) {
        float density = container.getResources().getDisplayMetrics().density;
        p.x = random.nextFloat() * width;
        // First fill spreads pieces over a band one height tall just above the top edge. Later
        // spawns sit within 0.3·height plus 20 dp above it; for height 1000 px and density 2, y is
        // in (-340, -40].
        p.y = anywhere ? random.nextFloat() * height - height : -random.nextFloat() * height * 0.3f - 20 * density;
        // Fall speed of 120 to 280 dp per second.
        p.vy = (120 + random.nextFloat() * 160) * density;
        p.swayPhase = random.nextFloat() * 6.283f;
        p.swaySpeed = 1.5f + random.nextFloat() * 2f;
        p.swayWidth = (8 + random.nextFloat() * 18) * density;
        p.size = (5 + random.nextFloat() * 5) * density;
        p.angle = random.nextFloat() * 360f;
        // Spin of -270 to 270 degrees per second.
        p.spin = (random.nextFloat() - 0.5f) * 540f;
        p.color = COLORS[random.nextInt(COLORS.length)];
    }

    /** Moves a piece by {@code dt} seconds; false when it left the area and must be re-spawned. */
    protected boolean step(Piece p, float dt, int width, int height) {
        p.y += p.vy * dt;
        p.swayPhase += p.swaySpeed * dt;
        p.angle += p.spin * dt;
        // Kept until two sizes past the bottom, so the drawn strip has fully left the view.
        return p.y < height + p.size * 2;
    }

    void frame(long now, int width, int height) {
        // Pieces are made on the first frame because the width and height are known only once the
        // view is laid out.
        if (pieces.isEmpty()) {
            for (int i = 0; i < PIECE_COUNT; i++) {
                Piece p = new Piece();
                spawn(p, width, height, true);
                pieces.add(p);
            }
        }
        // The step is capped at 0.05 s: a 200 ms gap between frames moves pieces as if 50 ms had
        // passed.
        float dt = lastFrame == 0 ? 0f : Math.min(0.05f, (now - lastFrame) / 1000f);
        lastFrame = now;
        for (Piece p : pieces) {
            if (!step(p, dt, width, height)) {
                spawn(p, width, height, false);
            }
        }
    }

    List<Piece> pieces() {
        return pieces;
    }

    protected static class Piece {
        float x, y, vy;
        float swayPhase, swaySpeed, swayWidth;
        float size, angle, spin;
        int color;
    }

    private class EffectView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        EffectView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            // Not laid out yet: keep polling each frame while running, without drawing.
            if (w == 0 || h == 0) {
                if (running) {
                    postInvalidateOnAnimation();
                }
                return;
            }
            if (running) {
                frame(System.currentTimeMillis(), w, h);
            }
            for (Piece p : pieces) {
                paint.setColor(p.color);
                // Sway is applied only when drawing, so the stored x never drifts.
                float x = p.x + (float) Math.sin(p.swayPhase) * p.swayWidth;
                canvas.save();
                canvas.rotate(p.angle, x, p.y);
                // Each piece is drawn as a strip of size by size/2, centred on its swayed
                // position.
                canvas.drawRect(x - p.size / 2, p.y - p.size / 4, x + p.size / 2, p.y + p.size / 4, paint);
                canvas.restore();
            }
            if (running) {
                postInvalidateOnAnimation();
            }
        }
    }
}
