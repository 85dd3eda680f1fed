package com.minovex.business.color.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Only the XML inflation constructor exists, so code cannot create this view from a Context alone.
 */
public class ColorSelectionImageView extends androidx.appcompat.widget.AppCompatImageView {
    public ColorSelectionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
