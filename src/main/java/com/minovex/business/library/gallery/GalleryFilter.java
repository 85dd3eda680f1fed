/*
 * A constants holder with no instances; HIDDEN is the shared HiddenImgFilter singleton, so every
 * use refers to the same filter object.
 */
package com.minovex.business.library.gallery;

/**
 * The filters a picture list can be loaded with.
 */
public final class GalleryFilter {
    /**
     * The "hide finished pictures" setting: only unfinished pictures pass.
     */
    public static final GalleryLoader.ImgFilter HIDDEN = HiddenImgFilter.INSTANCE;

    private GalleryFilter() {
    }
}
