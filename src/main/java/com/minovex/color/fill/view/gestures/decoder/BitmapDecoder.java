/*
 * Contract for decoding a file path into one full bitmap; any failure is reported by throwing.
 */
package com.minovex.color.fill.view.gestures.decoder;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Decodes a whole picture file into the bitmap shown under the fill layer.
 */
public interface BitmapDecoder {

    Bitmap decode(Context context, String path) throws Exception;
}
