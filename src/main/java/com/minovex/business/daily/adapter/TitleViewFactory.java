/*
 * Builds a section heading in code: a RubikTextView with the given string resource, black text
 * sized in pixels from dimen s24, and font type 1, wrapped in a FrameLayout with start, top and
 * bottom margins.
 */
package com.minovex.business.daily.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Dimension;
import androidx.annotation.StringRes;

import com.minovex.ui.widget.RubikTextView;
import com.paintitfunny.colorbynumber.R;

public class TitleViewFactory {

    public static View createTitleView(Context context, @StringRes int text, boolean showHorizontalLine) {
        @Dimension int textSize = context.getResources().getDimensionPixelSize(R.dimen.s24);
        Resources resources = context.getResources();
        String string = resources.getString(text);
        final int defaultTitleTopMargin = resources.getDimensionPixelSize(R.dimen.s55);
        final int defaultTitleStartMargin = resources.getDimensionPixelSize(R.dimen.s5);
        final int defaultTitleBottomMargin = resources.getDimensionPixelSize(R.dimen.s14);
        final int secondTitleTopMargin = resources.getDimensionPixelSize(R.dimen.s21);
        // showHorizontalLine only picks the top margin, s55 when true and s21 when false; no line
        // view is added.
        final int topMargin = showHorizontalLine ? defaultTitleTopMargin : secondTitleTopMargin;


        RubikTextView textView = new RubikTextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setText(string);
        textView.setTextColor(resources.getColor(R.color.colorBlack));
        textView.setFontType(1);

        FrameLayout frameLayout = new FrameLayout(context);
        // The margins sit on the text view's layout params inside the frame, so the returned
        // frame's wrap-content size includes them.
        ViewGroup.MarginLayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        lp.setMarginStart(defaultTitleStartMargin);
        lp.topMargin = topMargin;
        lp.bottomMargin = defaultTitleBottomMargin;
        frameLayout.addView(textView, lp);
        return frameLayout;
    }
}
