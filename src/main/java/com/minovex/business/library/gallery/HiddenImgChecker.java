package com.minovex.business.library.gallery;

import com.minovex.data.db.entities.ImgEntity;

/**
 * The rule of the "hide finished pictures" setting. isHidden answers whether a picture belongs to
 * the hidden-mode list, that is whether it is still to be shown there: every picture that is not
 * finished (artifact state 2).
 */
public enum HiddenImgChecker {
    INSTANCE;

    public boolean isHidden(ImgEntity img) {
        return img != null && img.getArtifactState() != 2;
    }
}
