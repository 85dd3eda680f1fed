/*
 * All fields are final and set only by the constructor. work may be null and callers must check it
 * before use; unlockCount is stored as given with no range check.
 */
package com.minovex.data.model;

import androidx.annotation.Nullable;

import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.data.db.entities.MyWorkEntity;

/**
 * A picture of a pack as its cell shows it: the picture (with its unlock state), the user's work
 * on it if any, and how many pictures of the pack must be coloured to unlock it.
 */
public class PictureInfo {

    private final ImgEntityAccessProxy picture;
    @Nullable
    private final MyWorkEntity work;
    private final int unlockCount;

    public PictureInfo(ImgEntityAccessProxy picture, @Nullable MyWorkEntity work, int unlockCount) {
        this.picture = picture;
        this.work = work;
        this.unlockCount = unlockCount;
    }

    public ImgEntityAccessProxy getPicture() {
        return picture;
    }

    @Nullable
    public MyWorkEntity getWork() {
        return work;
    }

    public int getUnlockCount() {
        return unlockCount;
    }
}
