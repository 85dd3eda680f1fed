/*
 * Runs three effects on the given views together: the container fades in from alpha 0 over 300 ms,
 * the head icon scales up from 0 over 300 ms, and the quote is typed out in the PrintTextView. The
 * views passed to start are kept so that stop, or the next start, can cancel whatever is still
 * running on them. Any of the three views may be null, and its effect is then skipped.
 */
package com.minovex.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows a quote on the finish pages: the quote box fades in, the quote-mark icon pops in, then the
 * quote is typed out in the print view. stop ends typing and the animations where they are.
 */
public class QuoteTyper {
    static final long FADE_DURATION = 300L;
    private PrintTextView textView;
    private ImageView headView;
    private ViewGroup container;

    public void start(PrintTextView textView, String quote, ImageView headView, ViewGroup container, Context context) {
        // stop runs before the new views are stored, so it acts on the views from the previous
        // call.
        stop();
        this.textView = textView;
        this.headView = headView;
        this.container = container;
        if (container != null) {
            container.setVisibility(View.VISIBLE);
            container.setAlpha(0f);
            container.animate().alpha(1f).setDuration(FADE_DURATION).start();
        }
        if (headView != null) {
            headView.setScaleX(0f);
            headView.setScaleY(0f);
            headView.animate().scaleX(1f).scaleY(1f).setDuration(FADE_DURATION).start();
        }
        if (textView != null) {
            // A null quote becomes empty in setPrintStyle, so startPrint calls the print-end
            // listener at once.
            textView.setPrintStyle(quote);
            textView.startPrint();
        }
    }

    /**
     * Cancelled animations stay at their current alpha or scale instead of jumping to the end, so
     * a stop partway through can leave the container half faded in.
     */
    public void stop() {
        if (textView != null) {
            textView.stopPrint();
        }
        if (headView != null) {
            headView.animate().cancel();
        }
        if (container != null) {
            container.animate().cancel();
        }
    }
}
