/*
 * Answers whether a picture id has a row in the picture table, through one eagerly built instance
 * that runs a count query on the calling thread for each call.
 */
package com.minovex.data.db;

import com.minovex.data.repository.DataRepository;

/**
 * The picture table of the app's database, asked whether a picture is known on this device.
 */
public final class ImageDatabase {
    private static final ImageDatabase INSTANCE = new ImageDatabase();

    private ImageDatabase() {
    }

    public static ImageDatabase getInstance() {
        return INSTANCE;
    }

    /**
     * Whether color_imgs holds the picture; null is never held.
     */
    public boolean contains(String imgId) {
        return imgId != null && DataRepository.getInstance().getDatabase().imgDao().countById(imgId) > 0;
    }
}
