/*
 * A CardView forced square in onMeasure, with an optional press shrink and a touch gate applied in
 * dispatchTouchEvent before the card or its children see an event. ShapeConstraintLayout shares
 * its PRESSED_SCALE.
 */
package com.minovex.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.cardview.widget.CardView;

/**
 * Card as high as it is wide. With scaling on it shrinks a little while pressed; while not
 * touchable it lets no touch reach it or its children.
 */
public class SquareCardView extends CardView {
    /**
     * Scale used while pressed: a 200 px card draws 190 px wide around its pivot.
     */
    static final float PRESSED_SCALE = 0.95f;
    private boolean scaleAvailable;
    private boolean touchable = true;

    public SquareCardView(Context context) {
        super(context);
    }

    public SquareCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec stands in for the height spec, so the card gets the height it would get
        // as width; an exact 300 px width yields a 300 px height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public void setScaleAvailable(boolean scaleAvailable) {
        this.scaleAvailable = scaleAvailable;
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
            // A DOWN that returns false tells the parent the gesture was not consumed, so no later
            // events of that gesture are sent to this card.
            return false;
        }
        if (scaleAvailable) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(100).start();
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
