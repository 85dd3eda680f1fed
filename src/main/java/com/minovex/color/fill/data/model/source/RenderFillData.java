/*
 * Pairs the file-picture data with a BitmapRenderer for the same file and scale. The scale is
 * passed to the parent as its width ratio. The renderer is built once in the constructor and
 * handed out by getRenderer, and construction goes only through create.
 */
package com.minovex.color.fill.data.model.source;

import com.minovex.color.fill.core.render.BitmapRenderer;

import java.io.File;

/**
 * A picture drawn on demand by a renderer, at any size (a vector source such as a PDF page). The
 * fill view shows it as a file at the render scale.
 */
public class RenderFillData extends FileFillData {

    private final BitmapRenderer renderer;

    private RenderFillData(File source, float scale) {
        super(source, scale);
        this.renderer = new BitmapRenderer(source, scale);
    }

    /**
     * @param source the picture file (a PDF, or a bitmap file)
     * @param scale  the render scale of the source
     */
    public static ColorFillData create(File source, float scale) {
        return new RenderFillData(source, scale);
    }

    public BitmapRenderer getRenderer() {
        return renderer;
    }
}
