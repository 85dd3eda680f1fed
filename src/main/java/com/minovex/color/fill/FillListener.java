/*
 * A callback pair for when a fill starts and when it finishes.
 */
package com.minovex.color.fill;

public interface FillListener {

    void onStart();

    void onFinish();

}
