/*
 * Gson target for one banner; fields are only read through getters and stay null when the JSON
 * leaves them out.
 */
package com.minovex.restful.bean.banner;

/**
 * One library banner: its link (a pbn:// or web link), phone and tablet images and title.
 */
public class BannerBean {
    private String id;
    private String title;
    private String link;
    private String imageUrl;
    private String tabletImageUrl;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Kept apart from the phone image so callers pick one by screen kind.
     */
    public String getTabletImageUrl() {
        return tabletImageUrl;
    }
}
