/*
 * Extends CoordinatorLayout only to hook drawing: after the first dispatchDraw it logs one
 * PerformanceMonitor mark, then draws as usual.
 */
package com.minovex.performance.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.minovex.performance.PerformanceMonitor;

/**
 * Root layout of the main screen. Its first draw is recorded in PerformanceMonitor, which marks
 * when the main screen became visible.
 */
public class MainCoordLayout extends CoordinatorLayout {

    /**
     * A per-instance flag, so a recreated layout logs its first draw again.
     */
    private boolean firstDrawRecorded;

    public MainCoordLayout(Context context) {
        super(context);
    }

    public MainCoordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainCoordLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The mark is taken after the children have been drawn, so it reflects the end of the
        // first full draw pass.
        if (!firstDrawRecorded) {
            firstDrawRecorded = true;
            PerformanceMonitor.record("MainActivity first draw");
        }
    }
}
