/*
 * A ConstraintLayout that re-applies its rounded background on every size change and reuses
 * SquareCardView's press scale and touch gate. Two flags can be set from outside at any time, and
 * both steer dispatchTouchEvent. touchable decides whether touches are handled at all.
 * scaleAvailable decides whether DOWN starts a shrink and whether UP or CANCEL animates back to
 * full size.
 */
package com.minovex.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.paintitfunny.colorbynumber.R;

/**
 * Constraint layout drawn as a card with s12 rounded corners in its background colour. Like
 * SquareCardView it can shrink slightly while pressed (scale available) and, when not touchable,
 * lets no touch reach it or its children.
 */
public class ShapeConstraintLayout extends ConstraintLayout {
    private boolean scaleAvailable;
    private boolean touchable = true;

    public ShapeConstraintLayout(Context context) {
        super(context);
    }

    public ShapeConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This runs after each size change, so the rounding fits the current bounds; the radius is
        // the s12 dimension converted to pixels.
        ShapeButton.ShapeBackgrounds.round(this, getResources().getDimension(R.dimen.s12));
    }

    public void setScaleAvailable(boolean scaleAvailable) {
        this.scaleAvailable = scaleAvailable;
        // Turning scaling off in the middle of a press resets the scale at once, because later UP
        // events would no longer animate the view back and it could stay shrunk.
        if (!scaleAvailable) {
            setScaleX(1f);
            setScaleY(1f);
        }
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!touchable) {
            return false;
        }
        if (scaleAvailable) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    animate().scaleX(SquareCardView.PRESSED_SCALE).scaleY(SquareCardView.PRESSED_SCALE).setDuration(100).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
