/*
 * Kinds of player touch reported to the view's listener, from first contact to release.
 */
package com.minovex.color.fill.view.gestures.event;

/**
 * What the player did on the picture, reported to GestureEvents.ImageEventListener with the
 * touched point in edited-bitmap pixels.
 */
public enum TouchEvent {
    DOWN,
    TAP,
    DOUBLE_TAP,
    LONG_PRESS,
    UP
}
