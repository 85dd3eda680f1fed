/*
 * A mutable wrapper: the no-argument constructor leaves the public image field null until it is
 * set.
 */
package com.minovex.data.entity;

import com.minovex.data.db.entities.ImgEntity;

/**
 * A picture handed to a list or popup, e.g. the picture last opened in a pack.
 */
public class ImageHolder {
    public ImgEntity image;

    public ImageHolder() {
    }

    public ImageHolder(ImgEntity image) {
        this.image = image;
    }
}
