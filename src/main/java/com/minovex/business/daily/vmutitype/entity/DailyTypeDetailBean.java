/*
 * Readers switch on type and read the list that matches, and the other lists stay null. Most
 * fields are private with getters. packId, showLong and challengeList are public, and only type
 * and the header list have setters, so a section can be built in code.
 */
package com.minovex.business.daily.vmutitype.entity;

import com.minovex.data.db.entities.ImgEntity;
import com.minovex.net.retrofit.entity.IEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One topic of the daily feed. type picks which list is filled: -10 the daily header pictures
 * (added locally), 10 artists, 20 jigsaw packs, 30 paint groups, 40 pictures, 50 challenges.
 */
public class DailyTypeDetailBean implements IEntity {
    private String id;
    private int type;
    private String name;
    private int total;
    public String packId;
    public boolean showLong;

    private List<ImgEntity> dailyHeaderList;
    private ArrayList<ImgEntity> paintList;
    private List<JigsawBean> jigsawPackList;
    private ArrayList<ArtistBean> artistPackList;
    private ArrayList<GroupPaintBean> paintGroupPackList;
    public ArrayList<GroupPaintBean> challengeList;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    /**
     * Lets a section that is built locally, such as the header section, be given its type.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    /**
     * Taken from the response as it is and not counted from any list, so it can differ from a
     * list's size.
     */
    public int getTotal() {
        return total;
    }

    public List<ImgEntity> getDailyHeaderList() {
        return dailyHeaderList;
    }

    /**
     * The only list with a setter; the other lists are filled from the response.
     */
    public void setDailyHeaderList(List<ImgEntity> dailyHeaderList) {
        this.dailyHeaderList = dailyHeaderList;
    }

    public ArrayList<ImgEntity> getPaintList() {
        return paintList;
    }

    public List<JigsawBean> getJigsawPackList() {
        return jigsawPackList;
    }

    public ArrayList<ArtistBean> getArtistPackList() {
        return artistPackList;
    }

    public ArrayList<GroupPaintBean> getPaintGroupPackList() {
        return paintGroupPackList;
    }
}
