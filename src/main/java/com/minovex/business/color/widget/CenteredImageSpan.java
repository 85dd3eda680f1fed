/*
 * Draws an image span vertically centered within its text line, and reports font metrics that size
 * the line around the drawable rather than the text. The drawable's bounds supply both its height
 * and its width.
 */
package com.minovex.business.color.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(@NonNull Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        int drawableHeight = b.getBounds().bottom;
        int lineHeight = bottom - top;
        // Shifts down by half the gap between line height and drawable height. For example, a line
        // from top 0 to bottom 60 with a 40px drawable draws it at y=10. Drawable height is read
        // from bounds.bottom, which equals the height only when the bounds start at 0.
        canvas.translate(x, (lineHeight - drawableHeight) / 2 + top);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt textFm = paint.getFontMetricsInt();
            int textHeight = textFm.bottom - textFm.top;
            int drHeight = rect.bottom - rect.top;
            int fontHeight = textHeight;

            // Places the span half the drawable above and below a point a quarter font height
            // above the baseline. For example, a 40px drawable with 20px text gives ascent -25 and
            // descent 15.
            int halfDrHeight = drHeight / 2;
            int quartFontHeight = fontHeight / 4;
            int offsetFromCenter = halfDrHeight - quartFontHeight;
            fm.ascent = -(halfDrHeight + quartFontHeight);
            fm.top = fm.ascent;
            fm.bottom = offsetFromCenter; //下坐标
            fm.descent = fm.bottom; //下坐标
        }

        // Advance width is bounds.right, which is the drawable's width when its bounds start at 0.
        return rect.right;
    }
}
