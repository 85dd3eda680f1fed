package com.minovex;

import com.paintitfunny.colorbynumber.R;

/**
 * Attribute sets of the app's custom views, declared in res/values/base_attrs.xml.
 */
public final class Styleables {

    private Styleables() {
    }

    public static final class ParticleStyleables {

        /**
         * Read by index: 0 particle_color, 1 particle_count, 2 particle_frameRate,
         * 3 particle_groups, 4 particle_maxRadius, 5 particle_minRadius, 6 particle_period,
         * 7 particle_size.
         */
        public static final int[] ParticleView = R.styleable.ParticleView;

        private ParticleStyleables() {
        }
    }
}
