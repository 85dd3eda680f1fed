/*
 * Checks GalleryFilter.HIDDEN against two pictures that differ only in artifact state: the state-0
 * picture passes and the state-2 picture is dropped. HiddenImgChecker.INSTANCE reports both the
 * state-2 picture and a null picture as hidden.
 */
package com.minovex.business.library.gallery;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minovex.data.db.entities.ImgEntity;

import org.junit.Test;

/**
 * With finished pictures hidden, a gallery keeps only the pictures not yet finished.
 */
public class HiddenImgFilterTest {

    @Test
    public void finishedPicturesAreLeftOut() {
        ImgEntity open = new ImgEntity();
        open.setArtifactState(0);
        ImgEntity finished = new ImgEntity();
        finished.setArtifactState(2);

        assertTrue(GalleryFilter.HIDDEN.accept(open));
        assertFalse(GalleryFilter.HIDDEN.accept(finished));
        assertTrue(HiddenImgChecker.INSTANCE.isHidden(finished));
        assertTrue(HiddenImgChecker.INSTANCE.isHidden(null));
    }
}
