/*
 * Private fields with getters sit beside three public fields. The cache hook hands out paintList
 * directly.
 */
package com.minovex.business.daily.vmutitype.entity;

import com.minovex.data.db.entities.ImgEntity;
import com.minovex.net.retrofit.entity.IEntity;
import com.minovex.net.retrofit.entity.WillCacheImgEntitiesResponseData;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of one pack (a theme pack or an artist's pack): the pack's texts and pictures, and the
 * artist's for an artist pack. showLong picks the tall (tarot) picture layout.
 */
public class PackDetailBean implements IEntity, WillCacheImgEntitiesResponseData {
    private String packId;
    private String topicName;
    private String description;
    private String cover;
    private String artistName;
    private String artistDescription;
    private String avatar;
    /**
     * False when the response leaves it out.
     */
    private boolean showLeaderBoard;
    private ArrayList<ImgEntity> paintList;

    /**
     * Public fields, read and written directly with no getter.
     */
    public String banner;
    public String packDescription;
    public boolean showLong;

    public String getPackId() {
        return packId;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getDescription() {
        return description;
    }

    public String getCover() {
        return cover;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getArtistDescription() {
        return artistDescription;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isShowLeaderBoard() {
        return showLeaderBoard;
    }

    public ArrayList<ImgEntity> getPaintList() {
        return paintList;
    }

    @Override
    public List<ImgEntity> getImgEntitiesToCache() {
        // Returns the bean's own list, not a copy, and null when no pictures were parsed. A change
        // made by the caller also shows in getPaintList.
        return paintList;
    }
}
