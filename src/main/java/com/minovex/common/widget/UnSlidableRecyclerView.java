/*
 * A RecyclerView with one flag gating its own touch handling. When the flag is off it neither
 * intercepts nor consumes touches, so it cannot be dragged while its children still receive
 * events.
 */
package com.minovex.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Recycler view whose touch scrolling can be switched off, e.g. while an animation plays on it.
 * Switched off, touches still reach its items.
 */
public class UnSlidableRecyclerView extends RecyclerView {
    private boolean enable = true;

    public UnSlidableRecyclerView(Context context) {
        super(context);
    }

    public UnSlidableRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        if (!enable) {
            // This halts a fling or smooth scroll already running, which the touch gates below
            // would not stop.
            stopScroll();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return enable && super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return enable && super.onTouchEvent(e);
    }
}
