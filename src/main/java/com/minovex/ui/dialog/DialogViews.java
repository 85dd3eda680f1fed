/*
 * Static builders for the code-made cards of the small dialogs. card makes the padded column with
 * its rounded background, and text and button each append a full-width row and return it, so
 * callers can keep or wire it. Rows appear in the order they are added.
 */
package com.minovex.ui.dialog;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paintitfunny.colorbynumber.R;

/**
 * Builds the simple card the small message dialogs show: a white rounded column with centred rows.
 */
class DialogViews {

    static LinearLayout card(Context context) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        // Padding comes from the s16 dimension and the corner radius from s12, so both scale with
        // screen density.
        int pad = context.getResources().getDimensionPixelSize(R.dimen.s16);
        card.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFFFFFFF);
        bg.setCornerRadius(context.getResources().getDimension(R.dimen.s12));
        card.setBackground(bg);
        return card;
    }

    static TextView text(LinearLayout card, CharSequence text) {
        TextView view = new TextView(card.getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextColor(0xFF333333);
        view.setText(text);
        // Full width lets the centre gravity centre the text across the whole card.
        card.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }

    static Button button(LinearLayout card, int textRes) {
        Button button = new Button(card.getContext());
        button.setText(textRes);
        card.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return button;
    }
}
