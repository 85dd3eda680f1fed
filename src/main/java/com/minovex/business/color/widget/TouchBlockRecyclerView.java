package com.minovex.business.color.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

@SuppressLint("ViewConstructor")
public class TouchBlockRecyclerView extends RecyclerView {

    private final int minTouchY;

    public TouchBlockRecyclerView(@NonNull Context context, int touchY) {
        super(context);
        minTouchY = touchY;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Events with y above minTouchY are dropped, except up and cancel events, which always
        // pass so a gesture can end. A gesture whose down event lands there receives no moves.
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            return super.dispatchTouchEvent(e);
        }
        return e.getY() >= minTouchY && super.dispatchTouchEvent(e);
    }

}
