/*
 * Draws one radial burst of circles, centred in the view, and runs it frame by frame. The
 * constructor reads counts, timing and size from the ParticleView style attributes, and onMeasure
 * lays the particles out again from the measured size. start restarts the burst, and both
 * isFinished and onDraw step one shared frame counter through DrawGroup.advance, so the burst
 * lasts a fixed number of those calls rather than a fixed time. Each Point2 keeps its origin,
 * direction and speed, and every drawn frame recomputes its position and radius from the
 * interpolated progress.
 */
package com.minovex.business.color.draw.touchparticle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.IntRange;

import com.paintitfunny.colorbynumber.R;

public class ParticleBigView extends View {
    private int width;
    private int height;
    private int color;
    private Paint paint;

    @IntRange(from = 1, to = 60)
    private final int frameRate; // animation frame rate.

    private final int durationMs; // animation spent time.
    private float particleSize; // particle size
    private float radius; // particle outer radius
    private float innerRadius; // particle inner radius

    private final int particleCount; // total particle count.

    private int totalFrames; // total frames of animation.

    /**
     * The single burst this view shows; start restarts it, and its frame counter is stepped by
     * both isFinished and onDraw.
     */
    private final DrawGroup group;
    private boolean animating = true;
    private Interpolator moveInterpolator;
    private Interpolator scaleInterpolator;

    public ParticleBigView(Context context) {
        this(context, null);
    }

    public ParticleBigView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParticleBigView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }
        TypedArray array = context
                .obtainStyledAttributes(attrs, R.styleable.ParticleView);
        // Indices are positions in the ParticleView styleable; the defaults are 12 particles, 60
        // fps and 700 ms.
        color = array.getColor(0, getResources().getColor(R.color.colorAccent));
        particleCount = array.getInt(1, 12);
        frameRate = array.getInt(2, 60);
        durationMs = array.getInt(6, 700);
        particleSize = array.getDimensionPixelOffset(7, getContext().getResources().
                getDimensionPixelOffset(R.dimen.s7));
        array.recycle();
        paint.setColor(color);
        // Must be set before the DrawGroup is built, because its constructor calls initParticles,
        // which parks the frame at totalFrames + 1; with the defaults this is 60 * 700 / 1000 =
        // 42.
        totalFrames = (frameRate * durationMs) / 1000;
        // radius and innerRadius are still 0 here, so every particle starts at the centre until
        // onMeasure lays them out again.
        group = new DrawGroup(particleCount);
        if (moveInterpolator == null) {
            moveInterpolator = new DecelerateInterpolator();
        }
        if (scaleInterpolator == null) {
            // Scale curve 1 - t^1.5: full size at t = 0, 0.875 at t = 0.25, zero at t = 1.
            scaleInterpolator = new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    return 1 - (float) Math.pow(input, 1.5);
                }
            };
        }
    }


    /**
     * Spaces particles evenly around a circle at angle 2πi/particleCount (30° steps for 12). Each
     * sine and cosine is stretched by a random 0.55 to 1.45, and the start point is that direction
     * times innerRadius. Moving the frame past totalFrames leaves the group finished, so nothing
     * is drawn until start is called.
     */
    private void initParticles(DrawGroup group) {
        group.setFrame(totalFrames);
        // Centres the burst at (radius, radius), the middle of a square view.
        group.x = group.y = radius;

        Point2[] points = group.particles;

        for (int i = 0; i < particleCount; i++) {
            final float angle = (float) (Math.PI * (i * 360f / particleCount / 180));
            float sin = (float) Math.sin(angle);
            float cos = (float) Math.cos(angle);
            final float dirX = sin + (sin * getRandom());
            final float dirY = cos + (cos * getRandom());
            // x takes the cosine part (dirY) and y the sine part (dirX), the same pairing
            // Point2.move uses, so each particle travels straight out from the centre.
            final float startX = dirY * innerRadius;
            final float startY = dirX * innerRadius;
            final float particleSize = this.particleSize * getRandomSizeFactor();
            // Distance left to the outer edge, scaled by a random 0.4 to 1.0. For example, radius
            // 100, innerRadius 20 and size 8 give 72 pixels, so 28.8 to 72.
            final float speed = (radius - innerRadius - particleSize) * getRandomSpeedFactor();
            final Point2 point = points[i];
            point.radius = point.startRadius = particleSize;
            point.dirX = dirX;
            point.dirY = dirY;
            point.originX = point.currentX = startX;
            point.originY = point.currentY = startY;
            point.setSpeed(speed);
        }
    }

    private float getRandom() {
        // Random stretch in [-0.45, 0.45).
        return (float) ((Math.random() - 0.5) * 0.9f);
    }

    private float getRandomSpeedFactor() {
        return (float) (Math.random() * 0.6f + 0.4);
    }

    private float getRandomSizeFactor() {
        return (float) (Math.random() * 0.5 + 0.5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing also advances the animation by one frame, through DrawGroup.draw.
        group.draw(canvas, paint, totalFrames);
    }

    /**
     * Rewinds the frame to 0 and puts particles back at their origins in the new colour; the view
     * still needs an invalidate to show it.
     */
    public void start(int color) {
        group.reset(color);
    }

    public int getFrame() {
        return group.frame;
    }

    /**
     * @return whether the animation is finished or not.
     */
    public boolean isFinished() {
        // Not a pure query: while the burst runs, each call also advances the frame by one.
        // Returns true only after the frame has passed totalFrames.
        return group.advance(totalFrames);
    }

    public void setScale(float scale) {
        // Applied after the translate in draw, so the burst scales about its own centre.
        group.scale = scale;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The layout is redone only when the measured size changes. Redoing it ends any running
        // burst, because initParticles moves the frame past the end.
        if (width == getMeasuredWidth() && height == getMeasuredHeight()) {
            return;
        }
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // This is integer division, so a 201-pixel side gives a radius of 100.
        radius = Math.min(width, height) / 2;
        innerRadius = radius / 5.f;
        initParticles(group);
    }

    class DrawGroup {
        int frame;
        Point2[] particles;
        private int color;
        public float x, y;
        public float scale = 1f;

        public DrawGroup(int particleCount) {
            particles = new Point2[particleCount];
            for (int i = 0; i < particleCount; i++) {
                particles[i] = new Point2();
            }
            initParticles(this);
        }

        @SuppressWarnings("BooleanMethodIsAlwaysInverted")
        boolean advance(int totalFrames) {
            if (frame > totalFrames) {
                return true;
            } else {
                frame++;
                return false;
            }
        }

        public void reset(int aColor) {
            this.frame = 0;
            this.color = aColor;
            for (Point2 point : particles) {
                point.reset();
            }
        }

        public float getProgress(int totalFrame) {
            return frame / (float) totalFrame;
        }

        /**
         * The frame is stepped before drawing, and a finished group draws nothing. The paint
         * passed in is the view's own, so the colour set here also colours the circles drawn
         * through ParticleBigView.this.paint.
         */
        public void draw(Canvas canvas, Paint paint, int totalFrame) {
            if (advance(totalFrame)) {
                return;
            }
            paint.setColor(color);
            canvas.save();
            canvas.translate(x, y);
            canvas.scale(scale, scale);
            // Both curves read the same progress: particles move fast at first and then slow down,
            // while their radius shrinks towards zero.
            float movePercent = moveInterpolator.getInterpolation(getProgress(totalFrame));
            float scalePercent = scaleInterpolator.getInterpolation(getProgress(totalFrame));
            for (int i = 0, size = particles.length; i < size; i++) {
                Point2 p = particles[i];
                p.move(movePercent);
                p.scaleRadius(scalePercent);
                canvas.drawCircle(p.currentX, p.currentY, p.radius, ParticleBigView.this.paint);
            }
            canvas.restore();
        }

        /**
         * Setting frame to last + 1 marks the group as finished.
         */
        public void setFrame(int last) {
            frame = last + 1;
        }
    }

    /**
     * One particle. Its origin, direction and speed are fixed by initParticles, and its current
     * position and radius are recomputed every frame.
     */
    static class Point2 {
        public float startRadius;
        public float radius;
        public float dirX, dirY;
        public float currentX, currentY;
        float originX, originY;
        private float speed;

        void setSpeed(float aSpeed) {
            this.speed = aSpeed;
        }

        public void reset() {
            currentX = originX;
            currentY = originY;
            radius = startRadius;
        }

        public void move(float percent) {
            // Moves the particle out along its start direction, in proportion to the interpolated
            // percent; for example, speed 50 at percent 0.5 moves it 25·dirY in x and 25·dirX in
            // y.
            this.currentX = originX + speed * percent * dirY;
            this.currentY = originY + speed * percent * dirX;
        }

        public void scaleRadius(float percent) {
            radius = startRadius * percent;
        }

    }
}
