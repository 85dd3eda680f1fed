/*
 * A Gson-mapped banner record with plain getters and setters. The BannerItem methods return the
 * same fields under other names: getJson returns imgDetailJson, getPic returns url, and
 * getLocalPath returns picPath.
 */
package com.minovex.data.banner;

import com.google.gson.annotations.SerializedName;

/**
 * One banner of the banner cache (BannerLoader writes them with Gson, so the serialized names are
 * the cache's format): id, title, link, the server URL of its picture, the absolute path of the
 * downloaded copy, and the detail JSON of the linked picture for ImageDetail links.
 */
public class Banner implements BannerItem {

    /**
     * Changing any serialized name below makes banners already in the cache lose that field when
     * they are read.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("link")
    private BannerLink link;

    @SerializedName("url")
    private String url;

    /**
     * Absolute path of the downloaded picture; BannerDataSource.load drops the banner when this is
     * null or not a file.
     */
    @SerializedName("picPath")
    private String picPath;

    /**
     * Null for links other than ImageDetail, as getJson's contract states.
     */
    @SerializedName("imgDetailJson")
    private String imgDetailJson;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public BannerLink getLink() {
        return link;
    }

    public void setLink(BannerLink link) {
        this.link = link;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getImgDetailJson() {
        return imgDetailJson;
    }

    public void setImgDetailJson(String imgDetailJson) {
        this.imgDetailJson = imgDetailJson;
    }

    @Override
    public String getJson() {
        return imgDetailJson;
    }

    @Override
    public String getPic() {
        return url;
    }

    @Override
    public String getLocalPath() {
        return picPath;
    }
}
