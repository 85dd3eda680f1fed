/*
 * Draws several particle bursts at once in one full-size view, each a DrawGroup centred where
 * spawn places it. An animation thread is started through post and wakes about frameRate times a
 * second. It advances every group while holding the view's lock and requests a redraw while any
 * group is still running. onDraw and spawn take the same lock, so one thread at a time changes the
 * group list and the frame counters. spawn reuses a finished group, else adds one up to maxGroups,
 * else restarts the group furthest along. Detaching stops the loop, and reattaching starts a new
 * thread running the same loop.
 */
package com.minovex.business.color.draw.touchparticle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.IntRange;

import com.paintitfunny.colorbynumber.R;

import java.util.LinkedList;
import java.util.List;

public class ParticleView extends View {
    private int color;
    private Paint paint;

    @IntRange(from = 1, to = 60)
    private final int frameRate; // animation frame rate.

    private final int durationMs; // animation spent time.
    private float particleSize; // particle size
    private float maxRadius; // particle outer radius
    private float minRadius; // particle inner radius

    private final int particleCount; // total particle count.

    private int totalFrames; // total frames of animation.

    /**
     * Holds at least one group from the constructor onward and grows only up to maxGroups; read
     * and changed under the view's lock.
     */
    private final List<DrawGroup> groups; // store particles

    /**
     * The loop exits when this no longer points at the running thread, so replacing it retires the
     * older thread.
     */
    private volatile Thread animationThread; // animation thread to control refresh speed.

    private final int maxGroups; //max particle bursts

    private volatile boolean running = true;
    private Interpolator moveInterpolator;
    private Interpolator scaleInterpolator;

    public ParticleView(Context context) {
        this(context, null);
    }

    public ParticleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParticleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }
        TypedArray array = context
                .obtainStyledAttributes(attrs, R.styleable.ParticleView);
        color = array.getColor(0, getResources().getColor(R.color.colorAccent));
        particleCount = array.getInt(1, 10);
        // Defaults: 10 particles, at most 3 bursts, 60 fps and 1000 ms, which gives 60 frames.
        maxGroups = array.getInt(3, 3);
        frameRate = array.getInt(2, 60);
        durationMs = array.getInt(6, 1000);
        particleSize = array.getDimensionPixelOffset(7, getContext().getResources().
                getDimensionPixelOffset(R.dimen.s5));
        maxRadius = array.getDimensionPixelOffset(4, getContext().getResources().
                getDimensionPixelOffset(R.dimen.s40));
        minRadius = array.getDimensionPixelOffset(5, getContext().getResources().
                getDimensionPixelOffset(R.dimen.s15));
        array.recycle();
        paint.setColor(color);
        // Must come before the first DrawGroup, whose constructor parks its frame at totalFrames +
        // 1 so that it starts finished.
        totalFrames = (frameRate * durationMs) / 1000;
        DrawGroup group = new DrawGroup(particleCount);
        groups = new LinkedList<>();
        groups.add(group);
        post(new Runnable() {
            @Override
            public void run() {
                // The null check stops a second loop thread from being made.
                if (animationThread == null) {
                    animationThread = new Thread() {
                        @Override
                        public void run() {
                            while (running && animationThread == Thread.currentThread()) {
                                // 1000 / 60 is 16 ms in integer division.
                                SystemClock.sleep(1000 / frameRate);
                                boolean allFinished = true;
                                synchronized (ParticleView.this) {
                                    for (DrawGroup group : ParticleView.this.groups) {
                                        boolean finished = group.advance(totalFrames);
                                        if (!finished) {
                                            allFinished = false;
                                        }
                                    }
                                }
                                // Once every group has finished, the loop keeps waking but stops
                                // requesting redraws.
                                if (!allFinished) {
                                    postInvalidate();
                                }
                            }
                        }
                    };
                    animationThread.start();
                }
            }
        });
        if (moveInterpolator == null) {
            moveInterpolator = new DecelerateInterpolator();
        }
        if (scaleInterpolator == null) {
            scaleInterpolator = new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    return (float) Math.pow(1 - input, 1.1);
                }
            };
        }
    }


    /**
     * Positions are relative to the group's centre and use the attribute radii, since this view
     * does not recompute them from its size. Particle i sits at angle 2πi/particleCount, with
     * random stretch 0.55 to 1.45 on each direction.
     */
    private void initGroup(DrawGroup group) {
        group.setFrame(totalFrames);

        Point[] points = group.points;

        for (int i = 0; i < particleCount; i++) {
            final float angle = (float) (Math.PI * (i * 360f / particleCount / 180));
            float sin = (float) Math.sin(angle);
            float cos = (float) Math.cos(angle);
            final float dirX = sin + (sin * getRandom());
            final float dirY = cos + (cos * getRandom());
            // x takes the cosine part and y the sine part, matching Point.move, so motion is
            // radial.
            final float startX = dirY * minRadius;
            final float startY = dirX * minRadius;
            final float particleSize = this.particleSize;
            // For example, radii of 40 and 15 pixels with a size of 5 give 20 pixels, times a
            // random 0.2 to 1.0, so 4 to 20.
            final float speed = (maxRadius - minRadius - particleSize) * getRandomSpeedFactor();
            final Point point = points[i];
            point.radius = point.startRadius = particleSize;
            point.dirX = dirX;
            point.dirY = dirY;
            point.originX = point.x = startX;
            point.originY = point.y = startY;
            point.setSpeed(speed);
        }
    }

    private float getRandom() {
        return (float) ((Math.random() - 0.5) * 0.9f);
    }

    private float getRandomSpeedFactor() {
        return (float) (Math.random() * 0.8f + 0.2);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the loop only if a thread existed and detaching had stopped it.
        if (!running && animationThread != null) {
            running = true;
            // The old Thread object serves as the Runnable, so the new thread runs the same loop;
            // because the field now points at the new thread, the loop's identity check passes.
            animationThread = new Thread(animationThread);
            animationThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (DrawGroup group : groups) {
            group.draw(canvas, paint, totalFrames);
        }
    }

    /**
     * Each check through advance also steps the frame of a running group. If the list is below
     * maxGroups, a new group is preferred over restarting a running one; otherwise the running
     * group with the largest frame is restarted.
     */
    public synchronized void spawn(float x, float y, int color, float scale) {
        DrawGroup target = groups.get(0);
        int minFrame = 0;
        for (DrawGroup group : groups) {
            boolean finished = group.advance(totalFrames);
            if (finished) {
                group.reset(x, y, color, scale);
                return;
            } else {
                if (minFrame < group.frame) {
                    minFrame = group.frame;
                    target = group;
                }
            }
        }
        if (groups.size() < maxGroups) {
            target = new DrawGroup(particleCount);
            groups.add(target);
        }
        target.reset(x, y, color, scale);
    }

    /**
     * The inherited x and y are the burst centre in view coordinates.
     */
    class DrawGroup extends PointF {
        Point[] points;
        private int color;
        public float scale = 1f;
        int frame;


        public DrawGroup(int particleCount) {
            points = new Point[particleCount];
            for (int i = 0; i < particleCount; i++) {
                points[i] = new Point();
            }
            initGroup(this);
        }

        @SuppressWarnings("BooleanMethodIsAlwaysInverted")
        boolean advance(int totalFrames) {
            // Returns true once frame exceeds totalFrames, and otherwise increments frame; from 0
            // that allows totalFrames + 1 unfinished steps.
            if (frame > totalFrames) {
                return true;
            } else {
                frame++;
                return false;
            }
        }

        public void reset(float x, float y, int color, float scale) {
            this.x = x;
            this.y = y;
            this.scale = scale;
            this.frame = 0;
            this.color = color;
            for (Point point : points) {
                point.reset();
            }
        }

        public float getProgress(int totalFrame) {
            return frame / (float) totalFrame;
        }

        /**
         * The frame is stepped first, and finished groups draw nothing. Setting the passed paint's
         * colour colours the circles, since onDraw passes the view's own paint.
         */
        public void draw(Canvas canvas, Paint paint, int totalFrame) {
            if (advance(totalFrame)) {
                return;
            }
            paint.setColor(color);
            canvas.save();
            canvas.translate(x, y);
            canvas.scale(scale, scale);
            float movePercent = moveInterpolator.getInterpolation(getProgress(totalFrame));
            float scalePercent = scaleInterpolator.getInterpolation(getProgress(totalFrame));
            for (int i = 0, size = points.length; i < size; i++) {
                Point p = points[i];
                p.move(movePercent);
                p.scaleRadius(scalePercent);
                canvas.drawCircle(p.x, p.y, p.radius, ParticleView.this.paint);
            }
            canvas.restore();
        }

        public void setFrame(int last) {
            frame = last + 1;
        }
    }


    /**
     * The inherited x and y are the particle's current offset from its group centre.
     */
    static class Point extends PointF {
        public float startRadius;
        public float radius;
        public float dirX, dirY;
        float originX, originY;
        private float speed;

        void setSpeed(float aSpeed) {
            this.speed = aSpeed;
        }

        public void reset() {
            x = originX;
            y = originY;
            radius = startRadius;
        }

        public void move(float percent) {
            // The offset from the origin is speed times percent along the start direction.
            this.x = originX + speed * percent * dirY;
            this.y = originY + speed * percent * dirX;
        }

        public void scaleRadius(float percent) {
            radius = startRadius * percent;
        }

    }
}
