/*
 * Declares the touch-particle contract: init builds the pool, updateParticles fires one particle,
 * and stop ends refreshing.
 */
package com.minovex.business.color.draw.touchparticle;

import android.content.Context;
import android.view.ViewGroup;

import com.minovex.abtest.ABTestManager;

public interface ParticleEffect {
    /**
     * Implicitly static and final, so the A/B flag is read only once, when the interface is first
     * initialized.
     */
    boolean colorEffectEnabled = ABTestManager.getInstance().isOn("color_effect", "off");

    void stop();

    void init(Context context, ViewGroup container, int particleNumber);

    void updateParticles(Object object, float factor);
}
