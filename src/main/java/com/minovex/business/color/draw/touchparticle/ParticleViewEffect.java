/*
 * Shows touch bursts in one ParticleView that fills the parent. Each float array of x, y and
 * colour is turned into a spawn at that point, in a colour brightened by adjustColor.
 */
package com.minovex.business.color.draw.touchparticle;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import androidx.annotation.IntRange;

public class ParticleViewEffect implements ParticleEffect {
    public static boolean enabled = true;
    private ParticleView view;
    static float[] hsv = new float[3];

    @Override
    public void init(Context context, ViewGroup parent, @IntRange(from = -1, to = -1) int count) {
        view = new ParticleView(context);
        // -1 is MATCH_PARENT for both width and height.
        parent.addView(view, -1, -1);
    }

    @Override
    public void updateParticles(Object data, float scale) {
        if (data instanceof float[]) {
            float[] array = (float[]) data;
            float x = array[0];
            float y = array[1];
            int color = (int) array[2];
            color = adjustColor(color);
            view.spawn(x, y, color, scale);
        }
    }

    /**
     * Raises the HSV value by 0.2, capped at 1, except that a value above 0.9 drops by 0.05, and
     * one above 0.95 drops by 0.08 with alpha cut to 80%. For example: 0.5 becomes 0.7, 0.85
     * becomes 1, 0.92 becomes 0.87, and 1.0 becomes 0.92 with alpha 255 becoming 204. The shared
     * static hsv buffer means calls must not overlap.
     */
    static int adjustColor(int color) {
        Color.colorToHSV(color, hsv);
        float s = hsv[2];
        float offset = hsv[2] + 0.2f;
        if (hsv[2] > 0.9f) {
            offset = (float) (hsv[2] - 0.05);
        }
        int alpha = Color.alpha(color);
        if (hsv[2] > 0.95f) {
            offset = (float) (hsv[2] - 0.08);
            alpha = (int) (alpha * 0.8f);
        }

        if (offset > 1) {
            offset = 1;
        }
        hsv[2] = offset;

        color = Color.HSVToColor(hsv);
        color = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        return color;
    }

    @Override
    public void stop() {

    }
}
