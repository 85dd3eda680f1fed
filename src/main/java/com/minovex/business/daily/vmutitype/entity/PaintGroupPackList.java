/*
 * Public-field response holder; both fields are null until set.
 */
package com.minovex.business.daily.vmutitype.entity;

import com.minovex.net.retrofit.entity.IEntity;

import java.util.ArrayList;

/**
 * A page of a paint-group topic: the topic name and its packs.
 */
public class PaintGroupPackList implements IEntity {
    public String name;
    public ArrayList<GroupPaintBean> paintGroupPackList;
}
