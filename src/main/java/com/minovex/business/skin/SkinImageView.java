/*
 * Reads the skin bitmap once, in the constructor, and on API 23 and later lays it as a foreground
 * over the image at alpha 64 of 255. A skin changed later shows only in views created after the
 * change.
 */
package com.minovex.business.skin;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image of the app's chrome that follows the chosen skin: while a skin is set, its texture is
 * laid over the picture.
 */
public class SkinImageView extends AppCompatImageView {

    public SkinImageView(Context context) {
        this(context, null);
    }

    public SkinImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        android.graphics.Bitmap skin = SkinManager.getSkinBitmap(context);
        // A plain View has setForeground only from API 23, so older devices show no texture; a
        // null bitmap means the plain skin.
        if (skin != null && android.os.Build.VERSION.SDK_INT >= 23) {
            android.graphics.drawable.BitmapDrawable texture =
                    new android.graphics.drawable.BitmapDrawable(context.getResources(), skin);
            texture.setAlpha(64);
            setForeground(texture);
        }
    }
}
