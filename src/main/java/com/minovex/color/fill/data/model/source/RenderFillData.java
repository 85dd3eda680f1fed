package com.minovex.color.fill.data.model.source;

import com.minovex.color.fill.core.render.BitmapRenderer;

import java.io.File;

/**
 * A picture drawn on demand by a renderer, at any size (a vector source such as a PDF page).
 */
public class RenderFillData extends ColorFillData {

    private final BitmapRenderer renderer;

    private RenderFillData(BitmapRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * @param source the picture file (a PDF, or a bitmap file)
     * @param scale  the render scale of the source
     */
    public static ColorFillData create(File source, float scale) {
        return new RenderFillData(new BitmapRenderer(source, scale));
    }

    public BitmapRenderer getRenderer() {
        return renderer;
    }
}
