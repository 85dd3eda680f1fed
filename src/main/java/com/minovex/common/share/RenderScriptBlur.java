/*
 * Blurs a bitmap in place on RenderScript: the pixels are copied into an input allocation, the
 * intrinsic blur writes to an output allocation of the same type, and the result is copied back
 * over the same bitmap. Every RenderScript object made is destroyed in the finally block, also
 * when a step throws.
 */
package com.minovex.common.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Gaussian blur through RenderScript. The radius is clamped to 1..25, the range RenderScript takes.
 * Throws RSRuntimeException when RenderScript fails.
 */
public class RenderScriptBlur {

    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicBlur blur = null;
        try {
            rs = RenderScript.create(context);
            input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            blur.setInput(input);
            blur.setRadius(Math.max(1, Math.min(25, radius)));
            blur.forEach(output);
            // Writes over the caller's pixels, so the bitmap returned is the argument itself, not
            // a copy.
            output.copyTo(bitmap);
            return bitmap;
        } finally {
            // Each object is checked for null because any create call may throw before the later
            // objects exist.
            if (blur != null) blur.destroy();
            if (input != null) input.destroy();
            if (output != null) output.destroy();
            if (rs != null) rs.destroy();
        }
    }
}
