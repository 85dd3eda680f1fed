/*
 * A list entry whose kind is derived rather than stored: getType says header when imgEntity is
 * null and picture otherwise. fromImages wraps a picture list into entries for the adapter.
 */
package com.minovex.business.library.bonus;

import com.minovex.data.db.entities.ImgEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the bonus list: type 0 is the full-width header at the top, type 1 a picture.
 */
public class LibraryItem {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_IMAGE = 1;

    public ImgEntity imgEntity;

    /**
     * The header entry.
     */
    public LibraryItem() {
    }

    public LibraryItem(ImgEntity imgEntity) {
        this.imgEntity = imgEntity;
    }

    public int getType() {
        return imgEntity == null ? TYPE_HEADER : TYPE_IMAGE;
    }

    public static List<LibraryItem> fromImages(List<ImgEntity> images) {
        List<LibraryItem> items = new ArrayList<>();
        // A null list gives an empty result; a null element inside the list becomes a header
        // entry, because the type follows imgEntity.
        if (images != null) {
            for (ImgEntity image : images) {
                items.add(new LibraryItem(image));
            }
        }
        return items;
    }
}
