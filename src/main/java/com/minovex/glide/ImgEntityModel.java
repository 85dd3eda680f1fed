/*
 * Identifies a Glide load by one entity. Equality and hashing use only a key built from the entity
 * id, so the same picture or work hits the cache whatever its other fields hold.
 */
package com.minovex.glide;

import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;

import java.util.Objects;

/**
 * A Glide model for a library picture or a user's work (loaded by GlideImgEntityLoader); the
 * picture is used when both are set.
 */
public class ImgEntityModel {

    public ImgEntity imgEntity;
    public MyWorkEntity myWorkEntity;

    public ImgEntityModel(ImgEntity imgEntity) {
        this.imgEntity = imgEntity;
    }

    public ImgEntityModel(MyWorkEntity myWorkEntity) {
        this.myWorkEntity = myWorkEntity;
    }

    private String key() {
        if (imgEntity != null) {
            return "img:" + imgEntity.getId();
        }
        // The "img:" and "work:" prefixes keep a picture and a work with the same id apart. Models
        // with neither entity all get the same fixed key, so they all compare equal.
        return myWorkEntity != null ? "work:" + myWorkEntity.getId() : "";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImgEntityModel && Objects.equals(key(), ((ImgEntityModel) o).key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }
}
