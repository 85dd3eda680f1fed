/*
 * Holds one activity's data as parsed from JSON: its name, label, background music link, UI image
 * links, participant count, summary, total and its list of levels. Each level carries plain paint
 * images and jigsaw entries, and each jigsaw entry carries its own paint images.
 * getImgEntitiesToCache flattens every image entity from all levels into one list and returns it
 * through the caching interface, so callers never have to walk the nested structure.
 */
package com.minovex.business.activities.entities;

import com.google.gson.annotations.SerializedName;
import com.minovex.business.daily.jgs.BusinessJgsBean;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.net.retrofit.entity.IEntity;
import com.minovex.net.retrofit.entity.WillCacheImgEntitiesResponseData;

import java.util.LinkedList;
import java.util.List;

public class ActivitiesEntity implements IEntity, WillCacheImgEntitiesResponseData {

    public String activityName;

    public String label;

    /**
     * Gson fills this field from the JSON key "bgmusic" rather than from the field name.
     */
    @SerializedName("bgmusic")
    public String musicUrl;

    public UIData UIData;

    public long peopleCount;

    public List<LevelInfo> levelList;

    public String summary;

    public int total;



    public static class UIData implements IEntity {
        public String topBG;
        public String middleBG;
        public String bottomBG;
        public String topBanner;
        public String ipadTopBanner;
        public String bottomPic;
        public String bottomGif;
        public String topBannerGif;
        public String cover;
        public String labelPic;
    }

    public static class LevelInfo implements IEntity {

        public static final String NORMAL = "normal";
        public static final String JIGSAW = "jigsaw";

        public String levelId;
        public String levelName;
        public String levelTitle;
        public String type;
        public List<ImgEntity> paintList;
        public List<JigsawBean> jigsawList;
        public int unlockCount;
        public List<ImgEntityAccessProxy> transformedPaintList;
        public List<BusinessJgsBean> transformedJigsawList;
    }

    public static class JigsawBean implements IEntity {
        public List<ImgEntity> paintList;
    }

    /**
     * Walks the levels in order and adds each level's paintList, then the paintList of each of its
     * jigsaw entries. Duplicates are kept, and null sub-lists are skipped. It returns null when
     * levelList is null, and an empty list when the levels hold no images. Example: level A has 3
     * paints and one jigsaw with 2 paints, and level B has 1 paint, so the result holds 6 entities
     * in that order.
     */
    @Override
    public List<ImgEntity> getImgEntitiesToCache() {
        if (levelList == null) {
            return null;
        }

        List<ImgEntity> list = new LinkedList<>();
        for (LevelInfo info: levelList) {
            if (info.paintList != null) {
                list.addAll(info.paintList);
            }
            if (info.jigsawList != null) {
                for (JigsawBean bean: info.jigsawList) {
                    if (bean.paintList != null) {
                        list.addAll(bean.paintList);
                    }
                }
            }
        }
        return list;
    }
}
