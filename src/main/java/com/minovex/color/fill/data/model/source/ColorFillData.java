package com.minovex.color.fill.data.model.source;

/**
 * Where the picture under the fill layer comes from: a bitmap in memory (BitmapFillData), a file
 * to decode (FileFillData) or a renderer (RenderFillData).
 */
public abstract class ColorFillData {
}
