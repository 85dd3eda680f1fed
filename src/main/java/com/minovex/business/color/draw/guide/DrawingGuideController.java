/*
 * Lets a page drive a celebration effect without knowing how it is drawn; both confetti views
 * implement it.
 */
package com.minovex.business.color.draw.guide;

/**
 * A celebration effect played over a finished picture (confetti on the finish pages and on the
 * jigsaw final screen). {@link #start()} shows and runs it (again after a {@link #stop()}),
 * {@link #stop()} pauses it, {@link #release()} removes it for good.
 */
public interface DrawingGuideController {
    void start();

    void stop();

    void release();
}
