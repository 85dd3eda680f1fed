/*
 * Animates trailing dots on a text view: a posted runnable appends one to three dots to the last
 * text set from outside and reposts itself. restart cancels it and starts it again only while the
 * view is visible and attached. Attaching and visibility changes call restart, and detaching
 * cancels it.
 */
package com.minovex.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text followed by one to three dots that step every DOT_INTERVAL ms while the view is shown.
 */
public class LoadingTextView extends AppCompatTextView {
    static final long DOT_INTERVAL = 400L;
    private CharSequence baseText;
    private int dots;
    private boolean updating;

    private final Runnable stepDots = new Runnable() {
        @Override
        public void run() {
            // Cycles 1, 2, 3, 1: after restart sets 0 the first step shows one dot, and from 3 it
            // goes to 3 % 3 + 1 = 1.
            dots = dots % 3 + 1;
            StringBuilder sb = new StringBuilder(baseText == null ? "" : baseText);
            for (int i = 0; i < dots; i++) {
                sb.append('.');
            }
            // The flag stops setText from storing the dotted text as baseText, which would make
            // the dots pile up on each step.
            updating = true;
            setText(sb);
            updating = false;
            postDelayed(this, DOT_INTERVAL);
        }
    };

    public LoadingTextView(Context context) {
        super(context);
    }

    public LoadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!updating) {
            baseText = text;
        }
        super.setText(text, type);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(stepDots);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(android.view.View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        restart();
    }

    private void restart() {
        removeCallbacks(stepDots);
        // getWindowToken is null until the view is attached, so nothing is posted for a detached
        // view. Only this view's own visibility is checked here.
        if (getVisibility() == VISIBLE && getWindowToken() != null) {
            dots = 0;
            post(stepDots);
        }
    }
}
