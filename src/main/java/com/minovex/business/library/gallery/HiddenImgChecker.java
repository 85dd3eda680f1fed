/*
 * An enum singleton with one stateless test, which HiddenImgFilter negates, so the rule of the
 * setting lives in one place.
 */
package com.minovex.business.library.gallery;

import com.minovex.data.db.entities.ImgEntity;

/**
 * The rule of the "hide finished pictures" setting. isHidden answers whether the setting hides a
 * picture: a finished one (artifact state 2), or a missing one.
 */
public enum HiddenImgChecker {
    INSTANCE;

    public boolean isHidden(ImgEntity img) {
        // Because null counts as hidden, a filter built on this also drops null entries.
        return img == null || img.getArtifactState() == 2;
    }
}
