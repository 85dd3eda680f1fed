/*
 * Public-field holder. paintList may be null, and nothing here checks how many pictures it holds.
 */
package com.minovex.business.daily.vmutitype.entity;

import com.minovex.data.db.entities.ImgEntity;
import com.minovex.net.retrofit.entity.IEntity;

import java.util.List;

/**
 * One jigsaw pack: its id and the pictures of its four pieces, in piece order.
 */
public class JigsawBean implements IEntity {
    public String packId;
    public List<ImgEntity> paintList;
}
