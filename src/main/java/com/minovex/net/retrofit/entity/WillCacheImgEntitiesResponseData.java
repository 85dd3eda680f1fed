/*
 * Implemented by response data types; its one method lists the ImgEntity items to cache.
 */
package com.minovex.net.retrofit.entity;

import com.minovex.data.db.entities.ImgEntity;

import java.util.List;

/**
 * Response data whose pictures should go to the image cache as soon as the answer is parsed.
 */
public interface WillCacheImgEntitiesResponseData {
    List<ImgEntity> getImgEntitiesToCache();
}
