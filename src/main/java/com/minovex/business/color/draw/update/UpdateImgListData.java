/*
 * A plain holder with getters only: nothing here sets either field, and getResourceList returns
 * the stored list itself, so a caller that changes that list changes this object's list.
 */
package com.minovex.business.color.draw.update;

import com.minovex.data.db.entities.UpdateImgEntity;

import java.util.List;

/**
 * The server's answer to the resource update check (/paint/v1/paint/resource_update): the
 * pictures whose files were replaced since the timestamp sent, and the server's time of this
 * list, sent with the next check.
 */
public class UpdateImgListData {

    private long timestamp;
    private List<UpdateImgEntity> resourceList;

    public long getTimestamp() {
        return timestamp;
    }

    public List<UpdateImgEntity> getResourceList() {
        return resourceList;
    }
}
