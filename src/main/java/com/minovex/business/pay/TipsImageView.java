/*
 * Draws an optional line of text over the image in onDraw(), after the image itself. It uses one
 * Paint whose colour, size (the s30 dimension), antialiasing and dithering are set once by the
 * constructor.
 */
package com.minovex.business.pay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.paintitfunny.colorbynumber.R;

public class TipsImageView extends AppCompatImageView {


    private Paint paint = new Paint();
    private int textY;
    private String text;
    private Rect textBounds;
    private int textSize;

    public TipsImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint.setColor(Color.parseColor("#FF4278"));
        textSize = getResources().getDimensionPixelSize(R.dimen.s30);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setDither(true);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For null or empty text nothing extra is drawn, and textBounds is never read.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The text is centred horizontally from its measured bounds, with its baseline one text
        // height below textY. For example, a width of 200 and a bounds width of 60 give startX 70.
        final int startX = getWidth() / 2 - textBounds.width() / 2;
        final int startY = textY + textBounds.height();
        canvas.drawText(text, startX, startY, paint);
    }


}
