/*
 * Gives press feedback on an icon by reacting to the touch events of the view this listener is set
 * on, which may be the icon itself or a larger parent. The constructor used fixes the mode: the
 * one-argument form scales the icon to 0.9 while pressed, and the two-argument form applies a
 * colour filter instead. onTouch always returns false, so the view's own touch handling, clicks
 * included, still runs.
 */
package com.minovex.ui.widget;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Press feedback for a button: while the finger is down its icon shrinks a little, or is tinted
 * with the given colour. Never consumes the touch, so clicks still arrive.
 */
public class TouchFeedbackListener implements View.OnTouchListener {
    static final float PRESSED_SCALE = 0.9f;
    private final ImageView iconView;
    private final int pressedColor;
    /**
     * true only for the two-argument constructor; in scale mode pressedColor is never read.
     */
    private final boolean tint;

    public TouchFeedbackListener(ImageView iconView) {
        this.iconView = iconView;
        this.pressedColor = 0;
        this.tint = false;
    }

    public TouchFeedbackListener(ImageView iconView, int pressedColor) {
        this.iconView = iconView;
        this.pressedColor = pressedColor;
        this.tint = true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With a null icon there is nothing to change, so the event passes on untouched.
        if (iconView == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                break;
            // ACTION_CANCEL is treated like UP, so the icon is restored when a parent such as a
            // scrolling list takes over the gesture.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
            default:
                break;
        }
        return false;
    }

    private void setPressed(boolean pressed) {
        if (tint) {
            if (pressed) {
                // SRC_ATOP paints the colour only over the icon's non-transparent pixels, keeping
                // its shape; clearColorFilter also removes any filter that was set elsewhere.
                iconView.setColorFilter(pressedColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                iconView.clearColorFilter();
            }
        } else {
            // The scale works around the view's pivot, which is its centre by default, so a
            // 48-pixel icon shows at 43.2 pixels while pressed.
            float scale = pressed ? PRESSED_SCALE : 1f;
            iconView.setScaleX(scale);
            iconView.setScaleY(scale);
        }
    }
}
