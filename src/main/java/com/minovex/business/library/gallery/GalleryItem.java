/*
 * An immutable value given to LibraryGalleryHolder.bind, which reads all three fields to pick the
 * picture source and the flag.
 */
package com.minovex.business.library.gallery;

/**
 * One cell of a gallery grid: the picture, whether it is today's new one, and the URL of the
 * user's coloured artwork of it (null when there is none).
 */
public class GalleryItem {
    public final ImgEntityAccessProxy entity;
    public final boolean isNew;
    public final String artifactUrl;

    public GalleryItem(ImgEntityAccessProxy entity, boolean isNew, String artifactUrl) {
        this.entity = entity;
        this.isNew = isNew;
        this.artifactUrl = artifactUrl;
    }
}
