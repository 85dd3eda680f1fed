/*
 * SerializedName maps the JSON key jigsawPackList onto groupPaintBeans. The cache hook gathers
 * every pack's pictures into one list.
 */
package com.minovex.business.daily.vmutitype.entity;

import com.google.gson.annotations.SerializedName;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.net.retrofit.entity.IEntity;
import com.minovex.net.retrofit.entity.WillCacheImgEntitiesResponseData;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a jigsaw topic: the topic name and its packs.
 */
public class JigsawPackList implements IEntity, WillCacheImgEntitiesResponseData {
    public String name;
    @SerializedName("jigsawPackList")
    public List<JigsawBean> groupPaintBeans;

    @Override
    public List<ImgEntity> getImgEntitiesToCache() {
        // Builds a new list on every call. Null packs and null picture lists are skipped, and a
        // null groupPaintBeans gives an empty list. Packs of 4 and 3 pictures give 7 entries in
        // pack order, with duplicates kept.
        List<ImgEntity> list = new ArrayList<>();
        if (groupPaintBeans != null) {
            for (JigsawBean bean : groupPaintBeans) {
                if (bean != null && bean.paintList != null) {
                    list.addAll(bean.paintList);
                }
            }
        }
        return list;
    }
}
