/*
 * The read-only view of a banner that display code uses; Banner implements it over its Gson
 * fields, renaming url, picPath and imgDetailJson.
 */
package com.minovex.data.banner;

/**
 * A server banner as the library shows it: its cached picture, the link a tap follows and, for a
 * picture-detail link, the picture's detail JSON fetched with it.
 */
public interface BannerItem {

    String getId();

    BannerLink getLink();

    /**
     * The detail JSON of the linked picture (ImageDetail links only), else null.
     */
    String getJson();

    /**
     * The picture's URL on the server.
     */
    String getPic();

    /**
     * The downloaded copy of the picture.
     */
    String getLocalPath();
}
