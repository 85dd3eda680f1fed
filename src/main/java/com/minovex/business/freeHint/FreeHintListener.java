/*
 * Callbacks that FreeHintDispatcher calls for hint state changes and consumption.
 */
package com.minovex.business.freeHint;

public interface FreeHintListener {
    void onHintsChanged(int state);
    void onHintsConsumed(int realConsumed);
}
