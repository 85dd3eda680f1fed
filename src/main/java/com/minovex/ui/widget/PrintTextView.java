/*
 * Reveals text one character at a time by reposting a single Runnable on the view's own message
 * queue. printText holds the full text and printed counts the characters shown. Each run of
 * printNext shows one more character and reposts itself until the end, then calls the listener.
 * setPrintStyle, startPrint and detaching from the window all remove any pending step first, so at
 * most one chain of steps is queued at a time.
 */
package com.minovex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that types its text out one character every CHAR_INTERVAL ms. setPrintStyle gives the
 * text, startPrint starts typing from the first character, and the print-end listener runs once
 * the last character is shown. setText shows text at once as usual.
 */
public class PrintTextView extends AppCompatTextView {
    static final long CHAR_INTERVAL = 60L;
    private CharSequence printText = "";
    private int printed;
    private OnPrintEndListener printEndListener;

    public interface OnPrintEndListener {
        void onPrintEnd();
    }

    /**
     * For a 3-character text, the first post shows 1 character at once, then 2 after 60 ms, then 3
     * after another 60 ms, and the listener fires in that last run, so typing takes (length − 1) ×
     * 60 ms.
     */
    private final Runnable printNext = new Runnable() {
        @Override
        public void run() {
            printed++;
            setText(printText.subSequence(0, printed));
            if (printed < printText.length()) {
                postDelayed(this, CHAR_INTERVAL);
            } else if (printEndListener != null) {
                printEndListener.onPrintEnd();
            }
        }
    };

    public PrintTextView(Context context) {
        super(context);
    }

    public PrintTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the text and cancels any pending step; the text on screen does not change until
     * startPrint. A null text becomes empty.
     */
    public void setPrintStyle(CharSequence text) {
        stopPrint();
        printText = text == null ? "" : text;
    }

    public void setOnPrintEndListener(OnPrintEndListener listener) {
        this.printEndListener = listener;
    }

    /**
     * printed is reset before posting, so the first step shows exactly one character. With empty
     * text the listener is called inside this call and nothing is posted.
     */
    public void startPrint() {
        stopPrint();
        printed = 0;
        setText("");
        if (printText.length() == 0) {
            if (printEndListener != null) {
                printEndListener.onPrintEnd();
            }
            return;
        }
        post(printNext);
    }

    public void stopPrint() {
        removeCallbacks(printNext);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopPrint();
        super.onDetachedFromWindow();
    }
}
