/*
 * Wraps HiddenImgChecker as a GalleryLoader.ImgFilter singleton; accept is its exact negation, so
 * null pictures are rejected.
 */
package com.minovex.business.library.gallery;

import com.minovex.data.db.entities.ImgEntity;

/**
 * The hidden-mode filter of a gallery: keeps the pictures that are not finished.
 */
public enum HiddenImgFilter implements GalleryLoader.ImgFilter {
    INSTANCE;

    @Override
    public boolean accept(ImgEntity ent) {
        return !HiddenImgChecker.INSTANCE.isHidden(ent);
    }
}
