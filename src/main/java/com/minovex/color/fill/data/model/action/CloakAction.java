/*
 * Data only. The public fields start at Java's zero defaults, so an action queued without setting
 * mode or duration carries zeros to the machine.
 */
package com.minovex.color.fill.data.model.action;

/**
 * Replace a color already painted: every filled region of specialColor is shown in cloakColor for
 * duration ms, then painted newColor. In mode 2 the recorded progress takes the new color too;
 * in mode 1 only the pixels change.
 */
public class CloakAction extends Action {
    public int newColor;
    public int cloakColor;
    public long duration;
    public int specialColor;
    public int mode;
}
