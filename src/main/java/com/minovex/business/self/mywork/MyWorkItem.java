/*
 * Pairs a fixed work id with its current MyWorkEntity, which setEntity can replace, and a selected
 * flag that the adapter and the loader set.
 */
package com.minovex.business.self.mywork;

import androidx.annotation.NonNull;

import com.minovex.data.db.entities.MyWorkEntity;

public class MyWorkItem {
    @NonNull
    public final String id;
    @NonNull
    private MyWorkEntity entity;
    public boolean selected;

    public MyWorkItem(@NonNull String id, @NonNull MyWorkEntity entity) {
        this.id = id;
        this.entity = entity;
    }

    @NonNull
    public MyWorkEntity getEntity() {
        return entity;
    }

    public void setEntity(@NonNull MyWorkEntity entity) {
        this.entity = entity;
    }
}
