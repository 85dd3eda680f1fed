/*
 * Colors each run of digits in a string, together with a following percent sign, and shows the
 * result in a TextView.
 */
package com.minovex.common.share;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.annotation.ColorInt;

/**
 * 对 Text 中的数字高亮
 */

public class NumberHighlighter {

    public static void highlightNumbers(TextView textView, String text, @ColorInt int highlightColor) {
        Spannable spannable = new SpannableString(text);
        int len = text.length();
        int numberStart = -1;
        int numberEnd = -1;
        // Digits start or extend a run, '%' extends an open run, '.' and ',' neither end nor
        // extend it, and any other character closes it. For example, in "Save 1,250% now" the span
        // covers indices 5 to 10, from '1' to '%'.
        for (int i = 0; i < len; ++i) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                if (numberStart == -1) numberStart = i;
                numberEnd = i;
                continue;
            }

            switch (c) {
                case '%':
                    if (numberStart >= 0) {
                        numberEnd = i;
                    }
                    break;
                // A separator leaves numberEnd where it was, so a trailing one, as in "3.", stays
                // uncolored.
                case '.':
                case ',':
                    break;
                default:
                    if (numberStart >= 0 && numberEnd >= 0 && numberStart <= numberEnd) {
                        spannable.setSpan(new ForegroundColorSpan(highlightColor), numberStart, numberEnd + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    numberStart = numberEnd = -1;
            }
        }

        // A run still open at the end of the text is applied here, because inside the loop only a
        // following non-number character closes a run.
        if (numberStart >= 0 && numberEnd >= 0 && numberStart <= numberEnd) {
            spannable.setSpan(new ForegroundColorSpan(highlightColor), numberStart, numberEnd + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        textView.setText(spannable);
    }

}
