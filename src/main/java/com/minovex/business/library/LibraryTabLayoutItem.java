/*
 * A tab item that holds two overlapping copies of its label, normal and highlighted, plus an
 * indicator. Selection swaps which copy is visible and shows the indicator, and both copies always
 * get the same text and icon. Child views are looked up by id on every call, so they must already
 * be inflated inside this layout.
 */
package com.minovex.business.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.paintitfunny.colorbynumber.R;

public class LibraryTabLayoutItem extends ConstraintLayout {
    public LibraryTabLayoutItem(Context context) {
        super(context);
    }

    public LibraryTabLayoutItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LibraryTabLayoutItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setText(CharSequence text) {
        TextView tv = findViewById(R.id.normal_tv);
        tv.setText(text);
        TextView highLightTv = findViewById(R.id.highlight_tv);
        highLightTv.setText(text);
    }

    @Override
    public void setSelected(boolean selected) {
        // INVISIBLE rather than GONE keeps both labels laid out, so the tab's size does not change
        // on selection.
        findViewById(R.id.normal_tv).setVisibility(selected ? INVISIBLE : VISIBLE);
        findViewById(R.id.highlight_tv).setVisibility(selected ? VISIBLE : INVISIBLE);
        findViewById(R.id.indicator).setVisibility(selected ? VISIBLE : INVISIBLE);
        super.setSelected(selected);
    }

    public void setDrawableLeft(int drawable) {
        TextView tv = findViewById(R.id.normal_tv);
        TextView highLightTv = findViewById(R.id.highlight_tv);
        setIconDrawable(tv, drawable);
        setIconDrawable(highLightTv, drawable);
    }

    private void setIconDrawable(TextView tv, int drawable) {
        // setCompoundDrawables draws using the drawable's own bounds, so those are set first: s17
        // wide and s16 high, with s4 padding before the text.
        Drawable drawableLeft = getResources().getDrawable(drawable);
        drawableLeft.setBounds(0, 0, (int) getContext().getResources().getDimension(R.dimen.s17), (int) getContext().getResources().getDimension(R.dimen.s16));
        tv.setCompoundDrawables(drawableLeft, null, null, null);
        tv.setCompoundDrawablePadding((int) getContext().getResources().getDimension(R.dimen.s4));
    }
}
