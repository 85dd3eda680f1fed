/*
 * Builds its two children in code: the ring icon filling the view and a badge in the top end
 * corner. The badge's text carries the state, so setNumber, showAdReady and showNetworkError
 * overwrite one another. getNumber reads the number back from that text.
 */
package com.minovex.business.color.tips;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.paintitfunny.colorbynumber.R;

/**
 * The hint button of the colouring page: a hint icon and a badge that shows how many hints are
 * left, "AD" when a rewarded video is ready instead, or "!" when the video cannot load.
 */
public class TipsView extends FrameLayout {

    private ProgressExIV ivHints;
    private TextView badge;

    public TipsView(Context context) {
        this(context, null);
    }

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ivHints = new ProgressExIV(context);
        ivHints.setImageResource(R.drawable.ic_color_tips);
        ivHints.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Added first, so the badge, added after it, draws on top of the icon.
        addView(ivHints, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        badge = new TextView(context);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setGravity(Gravity.CENTER);
        badge.setBackgroundResource(R.drawable.bg_tips_badge);
        addView(badge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // Starts hidden, with no badge and no ring until a setter is called.
        reset();
    }

    public ImageView getIvHints() {
        return ivHints;
    }

    /** Back to no state: no badge, no ring. */
    public void reset() {
        badge.setVisibility(GONE);
        ivHints.setProgress(false, 0);
    }

    /** Hints left; 0 shows no number. */
    public void setNumber(int number) {
        // Zero and negative counts both hide the badge.
        if (number > 0) {
            badge.setText(String.valueOf(number));
            badge.setVisibility(VISIBLE);
        } else {
            badge.setVisibility(GONE);
        }
    }

    public int getNumber() {
        // A hidden badge reads as 0, whatever text it still holds.
        if (badge.getVisibility() != VISIBLE) {
            return 0;
        }
        try {
            // The AD and ! badges fail to parse and read as 0, the same as no hints.
            return Integer.parseInt(badge.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void showAdReady() {
        badge.setText("AD");
        badge.setVisibility(VISIBLE);
    }

    public void showNetworkError() {
        badge.setText("!");
        badge.setVisibility(VISIBLE);
    }

    public void setProgress(boolean visible, int percent) {
        ivHints.setProgress(visible, percent);
    }

    /** Drops the view's animations and listeners when the page goes away. */
    public void release(Activity activity) {
        clearAnimation();
        ivHints.clearAnimation();
        // Listeners set on this container are dropped; any set on the icon through getIvHints
        // stay.
        setOnClickListener(null);
        setOnTouchListener(null);
    }
}
