/*
 * Tab view built in code: a FrameLayout stacking a full-size RubikTextView label and a small oval
 * dot anchored top-end. setChecked drives the selected state, label colour and font weight
 * together. CommonBottomBarView uses weightParams to place the items in its row.
 */
package com.minovex.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.paintitfunny.colorbynumber.R;

/**
 * One tab of the bottom bar: a label that is highlighted while checked, and a red dot at its top
 * right for news on that tab.
 */
public class BottomBarItemView extends FrameLayout {
    static final int COLOR_CHECKED = 0xFFFF6E8E;
    static final int COLOR_NORMAL = 0xFF9E9E9E;
    private final RubikTextView labelView;
    private final View dotView;

    public BottomBarItemView(Context context) {
        this(context, null);
    }

    public BottomBarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelView = new RubikTextView(context);
        labelView.setGravity(Gravity.CENTER);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(labelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The s8 dimension sets both the dot's size and its inset from the top and end edges.
        int dotSize = context.getResources().getDimensionPixelSize(R.dimen.s8);
        dotView = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xFFFF3B30);
        dotView.setBackground(dot);
        // Hidden until setDotVisible(true).
        dotView.setVisibility(GONE);
        LayoutParams dotParams = new LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.END);
        dotParams.setMargins(0, dotSize, dotSize, 0);
        addView(dotView, dotParams);
        // Starts unchecked, so a new tab already has the normal colour and the regular font.
        setChecked(false);
    }

    public void setLabel(CharSequence label) {
        labelView.setText(label);
    }

    public void setChecked(boolean checked) {
        // The selected flag lets state-list drawables on this view follow the checked state.
        setSelected(checked);
        labelView.setTextColor(checked ? COLOR_CHECKED : COLOR_NORMAL);
        // The font types are EnglishWidget's constants, handed to RubikTextView.
        labelView.setFontType(checked ? EnglishWidget.FONT_MEDIUM : EnglishWidget.FONT_REGULAR);
    }

    public void setDotVisible(boolean visible) {
        dotView.setVisibility(visible ? VISIBLE : GONE);
    }

    static LinearLayout.LayoutParams weightParams() {
        // Zero width with weight 1 gives every tab an equal share of the row.
        return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
    }
}
