/*
 * Holds nested value types for picture sizes; Size keeps a width and height read back through
 * getters.
 */
package com.minovex.color.fill.image;

/**
 * Picture sizes handed to the fill view.
 */
public class ImageConfig {

    /**
     * The size of a picture's source in pixels.
     */
    public static class Size {
        /**
         * Final fields, so a Size never changes after it is built.
         */
        private final int width;
        private final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
