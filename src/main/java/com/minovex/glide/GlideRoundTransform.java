/*
 * Builds the corner rounding for a work's thumbnail, with the radius read from the s4 dimension in
 * pixels and no margin. The radius does not depend on the entity passed in.
 */
package com.minovex.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.minovex.data.db.entities.MyWorkEntity;
import com.paintitfunny.colorbynumber.R;

/**
 * The corner rounding of a work's thumbnail in My Works (the s4 dimension).
 */
public class GlideRoundTransform {

    public static Transformation<Bitmap> create(Context context, MyWorkEntity entity) {
        int radius = context.getResources().getDimensionPixelSize(R.dimen.s4);
        return new RoundedCornersTransformation(radius, 0);
    }
}
