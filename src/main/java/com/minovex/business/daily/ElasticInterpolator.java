/*
 * Maps time t to 1 − e^(−t/amplitude)·cos(frequency·t). At t=0 this gives 0, and it tends to 1 as
 * the exponential dies away.
 */
package com.minovex.business.daily;

import android.view.animation.Interpolator;

/**
 * A springy ease-out: overshoots the end value and swings back to it in damped waves.
 * amplitude sets how slowly the swing dies out (smaller stops sooner), frequency how many waves
 * there are.
 */
public class ElasticInterpolator implements Interpolator {
    private final double amplitude;
    private final double frequency;

    public ElasticInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // With amplitude 0.25 and frequency 10 at t=1: e^-4 ≈ 0.0183 and cos 10 ≈ −0.839, so the
        // result is ≈ 1.015, still slightly past the end value.
        return (float) (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}
