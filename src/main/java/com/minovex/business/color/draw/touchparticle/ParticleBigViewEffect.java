/*
 * Keeps a pool of ParticleBigView bursts inside a parent view and drives them from one background
 * thread. init adds count square views and starts the thread. Every 16 ms the thread steps each
 * running view and asks it to redraw. updateParticles takes a touch as a float array of x, y and
 * colour. It moves a finished view there, or else the running view furthest into its burst, and
 * restarts it in a colour derived from the touched one.
 */
package com.minovex.business.color.draw.touchparticle;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.paintitfunny.colorbynumber.R;

import java.util.LinkedList;
import java.util.List;

public class ParticleBigViewEffect implements ParticleEffect {
    private List<ParticleBigView> views;
    private boolean running = true;
    private Thread thread;

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public void init(Context context, ViewGroup parent, int count) {
        if (views == null) {
            views = new LinkedList<>();
        }
        for (int i = 0; i < count; i++) {
            ParticleBigView view;
            view = new ParticleBigView(context);
            int size = parent.getContext().getResources().getDimensionPixelSize(R.dimen.s80);
            // Each burst view is a square of the s80 dimension in pixels.
            parent.addView(view, size, size);
            view.measure(0, 0);
            views.add(view);
        }

        // The thread is created only once. After stop ends its loop the field stays set, so a
        // later init adds views but starts no new thread.
        if (thread == null) {
            thread = new Thread() {
                @Override
                public void run() {
                    while (running) {
                        SystemClock.sleep(16);
                        for (ParticleBigView view : views) {
                            // isFinished steps the view's frame as a side effect, and the redraw
                            // steps it again in onDraw.
                            if (view.isFinished()) {
                                continue;
                            }
                            view.postInvalidate();
                        }
                    }
                }
            };
            thread.start();
        }
    }

    @Override
    public void updateParticles(Object data, float scale) {
        ParticleBigView target = null;
        // The first finished view is taken at once. Otherwise the view with the largest frame
        // wins, and any view just stepped by isFinished has a frame of at least 1. Every check
        // also advances the view it looks at.
        int minFrame = 0;
        for (ParticleBigView view : views) {
            if (view.isFinished()) {
                placeView(data, scale, view);
                return;
            } else if (view.getFrame() > minFrame) {
                minFrame = view.getFrame();
                target = view;
            }
        }
        if (target != null) {
            placeView(data, scale, target);
        }
    }

    private void placeView(Object data, float scale, ParticleBigView view) {
        if (data instanceof float[]) {
            float[] array = (float[]) data;
            // Offsets by half the view size so that the burst centre lands on the touch point.
            float x = array[0] - view.getWidth() / 2f;
            float y = array[1] - view.getHeight() / 2f;
            // The colour is carried as a float in the array and cast back to an int.
            int color = (int) array[2];
            view.setX(x);
            view.setY(y);
            view.setScale(scale);
            view.start(computeColor(color));
        }
    }

    /**
     * Scratch buffer reused by every computeColor call, so calls must not overlap.
     */
    float[] hsv = new float[3];

    /**
     * The input alpha is dropped. Light or weakly saturated colours (value above 0.6 or saturation
     * below 0.6) get their saturation raised to at least 0.2, or to 0.4 if it lay from 0.2 up to
     * below 0.4, and an alpha of 178. All other colours get an alpha of 127. For example, pure red
     * keeps its hue at alpha 178, while saturation 0.8 with value 0.5 gets alpha 127.
     */
    private int computeColor(int color) {
        Color.colorToHSV(color, hsv);
        int alpha = 0xFF;
        if (hsv[2] > .6 || hsv[1] < .6) {
            if (hsv[1] < .2f) {
                hsv[1] = .2f;
            } else if (hsv[1] < .4f) {
                hsv[1] = .4f;
            }
            alpha = (int) (0xFF * 0.7f);
        } else {
            alpha = (int) (0xFF * 0.5f);
        }

        color = Color.HSVToColor(hsv);
        color = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        return color;
    }

}
