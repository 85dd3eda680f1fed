/*
 * Callbacks a host forwards from its own pause, resume and stop.
 */
package com.minovex.common.widget;

/**
 * A screen part that follows its host's lifecycle.
 */
public interface Widget {
    void onPause();

    void onResume();

    void onStop();
}
