/*
 * Draws one radial burst of equal-sized circles that fly out from an inner ring and shrink as they
 * go. It reads its defaults from the ParticleView style attributes, builds one DrawGroup of Point2
 * particles, and lays the particles out again in onMeasure from the measured size. start rewinds
 * the burst in a given colour, and the frame counter advances on every isFinished and onDraw call
 * until it passes totalFrames. Every frame, each particle's position and radius are derived from
 * its fixed origin, direction and speed and from the interpolated progress.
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

public class ParticleSmalllView extends View {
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
     * The one burst drawn by this view; its frame is shared by isFinished, onDraw and start.
     */
    private final DrawGroup group;
    private boolean animating = true;
    private Interpolator moveInterpolator;
    private Interpolator scaleInterpolator;

    public ParticleSmalllView(Context context) {
        this(context, null);
    }

    public ParticleSmalllView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParticleSmalllView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }
        TypedArray array = context
                .obtainStyledAttributes(attrs, R.styleable.ParticleView);
        color = array.getColor(0, getResources().getColor(R.color.colorAccent));
        // Defaults: 10 particles, 60 fps and 1000 ms, which gives 60 frames.
        particleCount = array.getInt(1, 10);
        frameRate = array.getInt(2, 60);
        durationMs = array.getInt(6, 1000);
        particleSize = array.getDimensionPixelOffset(7, getContext().getResources().
                getDimensionPixelOffset(R.dimen.s5));
        // These attribute radii apply only until onMeasure replaces them from the measured size.
        radius = array.getDimensionPixelOffset(4, getContext().getResources().
                getDimensionPixelOffset(R.dimen.s40));
        innerRadius = array.getDimensionPixelOffset(5, getContext().getResources().
                getDimensionPixelOffset(R.dimen.s15));
        array.recycle();
        paint.setColor(color);
        // Must come before the DrawGroup, whose constructor calls initParticles and parks the
        // frame at totalFrames + 1.
        totalFrames = (frameRate * durationMs) / 1000;
        group = new DrawGroup(particleCount);
        if (moveInterpolator == null) {
            moveInterpolator = new DecelerateInterpolator();
        }
        if (scaleInterpolator == null) {
            scaleInterpolator = new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    // Scale curve (1 - t)^1.1: full size at t = 0, about 0.47 at t = 0.5, zero at
                    // t = 1.
                    return (float) Math.pow(1 - input, 1.1);
                }
            };
        }
    }


    /**
     * Places particle i at angle 2πi/particleCount (36° steps for 10). Its sine and cosine are
     * each stretched by a random 0.55 to 1.45, it starts at that direction times innerRadius, and
     * every particle gets the same particleSize. Parking the frame past totalFrames keeps the
     * group undrawn until start.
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
            // x takes the cosine part and y the sine part, matching Point2.move, so motion is
            // radial.
            final float startX = dirY * innerRadius;
            final float startY = dirX * innerRadius;
            final float particleSize = this.particleSize;
            // Outer radius minus inner radius minus particle size, times a random 0.2 to 1.0. For
            // example, radius 100, innerRadius 33.3 and size 10 give about 56.7 pixels, so 11.3 to
            // 56.7.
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
        return (float) (Math.random() * 0.8f + 0.2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing advances the frame as well, through DrawGroup.draw.
        group.draw(canvas, paint, totalFrames);
    }

    public void start(int color) {
        // Rewinds to frame 0 and puts particles back at their origins with the new colour; nothing
        // shows until the view is invalidated.
        group.reset(color);
    }

    public int getFrame() {
        return group.frame;
    }

    /**
     * @return whether the animation is finished or not.
     */
    public boolean isFinished() {
        // Also advances the frame by one while the burst is running, so calling it shortens the
        // animation.
        return group.advance(totalFrames);
    }

    public void setScale(float scale) {
        group.scale = scale;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Layout is redone only on a size change, and that ends any running burst because
        // initParticles moves the frame past the end.
        if (width == getMeasuredWidth() && height == getMeasuredHeight()) {
            return;
        }
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // This is integer division: a 201-pixel side gives a radius of 100, and then an
        // innerRadius of 33.3.
        radius = Math.min(width, height) / 2;
        innerRadius = radius / 3.f;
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
         * The frame is stepped first, and a finished group draws nothing. The paint passed in is
         * the view's own, so its colour here is the one used for the circles.
         */
        public void draw(Canvas canvas, Paint paint, int totalFrame) {
            if (advance(totalFrame)) {
                return;
            }
            paint.setColor(color);
            canvas.save();
            canvas.translate(x, y);
            canvas.scale(scale, scale);
            // Particles decelerate outward while their radius follows the shrinking scale curve.
            float movePercent = moveInterpolator.getInterpolation(getProgress(totalFrame));
            float scalePercent = scaleInterpolator.getInterpolation(getProgress(totalFrame));
            for (int i = 0, size = particles.length; i < size; i++) {
                Point2 p = particles[i];
                p.move(movePercent);
                p.scaleRadius(scalePercent);
                canvas.drawCircle(p.currentX, p.currentY, p.radius, ParticleSmalllView.this.paint);
            }
            canvas.restore();
        }

        /**
         * Setting frame to last + 1 leaves the group finished.
         */
        public void setFrame(int last) {
            frame = last + 1;
        }
    }

    /**
     * One particle. Origin, direction and speed are fixed at layout, and position and radius are
     * recomputed each frame.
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
            // The offset from the origin is speed times percent along the start direction; for
            // example, speed 40 at percent 0.25 gives 10·dirY in x.
            this.currentX = originX + speed * percent * dirY;
            this.currentY = originY + speed * percent * dirX;
        }

        public void scaleRadius(float percent) {
            radius = startRadius * percent;
        }

    }
}
