/*
 * Builds a vertical stack in code: a square icon sized by the s100 dimension, with a fixed-size
 * label (s60 by s28) below it. The label is centred horizontally, offset by the s5 dimension, and
 * shows white centred text on a tips background. Both constructors build the children, so
 * setNumber() and setImageResId() can be called right after construction to fill the label and the
 * icon.
 */
package com.minovex.business.pay;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.minovex.ui.widget.EnglishWidget;
import com.minovex.ui.widget.RubikTextView;
import com.paintitfunny.colorbynumber.R;

public class TipsImageView2 extends LinearLayout {
    private TextView label;
    private ImageView icon;

    public TipsImageView2(Context context) {
        super(context);
        initViews(context);
    }

    public TipsImageView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setNumber(String number) {
        label.setText(number);
    }

    public void setImageResId(int imageResId) {
        icon.setImageResource(imageResId);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
        Resources res = getResources();
        int iconDimen = res.getDimensionPixelSize(R.dimen.s100);
        int labelWidth = res.getDimensionPixelSize(R.dimen.s60);
        int labelHeight = res.getDimensionPixelSize(R.dimen.s28);

        icon = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(iconDimen, iconDimen);
        addView(icon, iconParams);

        // The label is created as a RubikTextView so its medium font can be set, then kept in the
        // plain TextView field.
        RubikTextView labelView = new RubikTextView(context);
        labelView.setFontType(EnglishWidget.FONT_MEDIUM);
        labelView.setTextColor(0xffffffff);
        labelView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        labelView.setBackgroundResource(R.drawable.bg_tips_anim_text);
        LayoutParams labelParams = new LayoutParams(labelWidth, labelHeight);
        // Gravity on the layout params centres the label box within the column, while setGravity
        // above centres the text inside that box.
        labelParams.gravity = Gravity.CENTER_HORIZONTAL;
        labelParams.topMargin = res.getDimensionPixelSize(R.dimen.s5);
        addView(labelView, labelParams);
        label = labelView;
    }
}
