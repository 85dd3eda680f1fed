/*
 * CardView subclass whose constructor fixes the corner radius to the s12 dimension and the
 * elevation to zero, so layouts need not set them.
 */
package com.minovex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import com.paintitfunny.colorbynumber.R;

/**
 * The white card of the dialogs, with s12 rounded corners and no shadow.
 */
public class DialogCardView extends CardView {

    public DialogCardView(Context context) {
        this(context, null);
    }

    public DialogCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRadius(context.getResources().getDimension(R.dimen.s12));
        setCardElevation(0f);
    }
}
