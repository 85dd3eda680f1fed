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
        // Events with y above minTouchY are dropped. A gesture whose down event lands there
        // receives no further events.
        return e.getY() >= minTouchY && super.dispatchTouchEvent(e);
    }

}
