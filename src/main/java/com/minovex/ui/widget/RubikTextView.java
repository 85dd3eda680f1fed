/*
 * Sets a typeface taken from the app's EnglishWidget; both constructors reach this through the
 * two-argument one. If App.getInstance() or its EnglishWidget is null, setFontType does nothing
 * and the font from attributes or theme stays.
 */
package com.minovex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.minovex.App;

/**
 * Text view in the app's English font (regular unless setFontType says otherwise). In other
 * languages, where the app has no EnglishWidget, it keeps the system font.
 */
public class RubikTextView extends AppCompatTextView {

    public RubikTextView(Context context) {
        this(context, null);
    }

    public RubikTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFontType(EnglishWidget.FONT_REGULAR);
    }

    /**
     * Can be called again later to switch the font type; fontType is passed unchanged to
     * EnglishWidget.getTypeface.
     */
    public void setFontType(int fontType) {
        App app = App.getInstance();
        EnglishWidget widget = app == null ? null : app.getEnglishWidget();
        if (widget != null) {
            setTypeface(widget.getTypeface(fontType));
        }
    }
}
