/*
 * Holds the display fields of one picture, copied from an ImgEntityAccessProxy by fromProxy, or by
 * subclasses through copyFrom. Helper methods turn the stored thumbnail templates into URLs for a
 * given pixel size, and map the string kinds in sizeType and type to small integer codes.
 */
package com.minovex.common.image;

import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.data.db.entities.ImgEntity;

public class ImageInfo {
    public String id;
    public String gif;
    public String thumbUrl;
    public String sizeType;
    public String type;
    public String line;
    public String thumbnail;
    public String thumbPng;
    public String thumbThumb;

    public String artifactUrl;
    public int artifactState;
    //完成状态下的百分比
    public int progress;
    public ImgEntity.BelongingCategory[] categories;
    public int access;
    public boolean accessible;
    public int day;
    public boolean isNew;
    public String quotes;
    public int testResFlag = 0;

    public String updateType;
    public String label;
    public String bgMusic;
    public String bgTitle;
    public String bgDescription;

    /**
     * True only for the exact string "gradient". A null line gives false, because equals is called
     * on the literal.
     */
    public boolean isGradient() {
        if ("gradient".equals(line)) {
            return true;
        }
        return false;
    }

    /**
     * Replaces every literal "{size}/{size}" with width/height, so a template ending
     * "/{size}/{size}/a.png" with 300 and 400 becomes "/300/400/a.png". A template without the
     * placeholder comes back unchanged, and a null template gives null.
     */
    public String getThumbUrlForSize(int width, int height) {
        if (thumbUrl == null) {
            return null;
        }
        return thumbUrl.replace("{size}/{size}", width + "/" + height);
    }

    public String getThumbPngForSize(int width, int height) {
        if (thumbPng == null) {
            return null;
        }
        return thumbPng.replace("{size}/{size}", width + "/" + height);
    }

    public String getThumbThumbForSize(int width, int height) {
        if (thumbThumb == null) {
            return null;
        }
        return thumbThumb.replace("{size}/{size}", width + "/" + height);
    }

    /**
     * "normal" maps to 1 and "wallpaper" to 2; any other value, null included, maps to 0.
     */
    public int getSizeTypeCode() {
        if ("normal".equals(sizeType)) {
            return 1;
        } else if ("wallpaper".equals(sizeType)) {
            return 2;
        }
        return 0;
    }

    /**
     * Same scheme for type: "normal" is 1, "colored" is 2, and anything else or null is 0.
     */
    public int getTypeCode() {
        if ("normal".equals(type)) {
            return 1;
        } else if ("colored".equals(type)) {
            return 2;
        }
        return 0;
    }

    public static ImageInfo fromProxy(ImgEntityAccessProxy proxy) {
        ImageInfo info = new ImageInfo();
        // Conversions through fromProxy always mark the copy as not new.
        copyFrom(info, proxy, false);
        return info;
    }

    /**
     * Generic so that a subclass can fill its own instance with the shared fields. isNew comes
     * from the caller, not the proxy. thumbUrl is filled from getArtifactUrlThumb, while
     * artifactUrl is read separately from getArtifactUrl.
     */
    protected static <T extends ImageInfo> void copyFrom(T dest, ImgEntityAccessProxy proxy, boolean isNew) {
        dest.id = proxy.getId();
        dest.gif = proxy.getGif();
        dest.thumbUrl = proxy.getArtifactUrlThumb();
        dest.sizeType = proxy.getSizeType();
        dest.type = proxy.getType();
        dest.line = proxy.getLine();
        dest.thumbnail = proxy.getThumbnail();
        dest.thumbPng = proxy.getThumbPng();
        dest.thumbThumb = proxy.getThumbThumb();
        dest.artifactState = proxy.getArtifactState();
        dest.progress = proxy.getProgress();
        dest.categories = proxy.getCategories();
        dest.access = proxy.getAccess();
        dest.accessible = proxy.accessible();
        dest.day = proxy.getDay();
        dest.isNew = isNew;
        dest.quotes = proxy.getQuotes();
        dest.artifactUrl = proxy.getArtifactUrl();
        dest.testResFlag = proxy.getTestResFlag();

        dest.updateType = proxy.getUpdateType();
        dest.label = proxy.getLabel();
        dest.bgMusic = proxy.getBgMusic();
        dest.bgTitle = proxy.getBg_title();
        dest.bgDescription = proxy.getBg_description();
    }

}
