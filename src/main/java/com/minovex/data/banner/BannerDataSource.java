/*
 * The Gson root of the banner cache. load filters out banners whose picture file is missing, so
 * that isEmpty then reports whether anything can be shown.
 */
package com.minovex.data.banner;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The banner cache as a whole (BannerLoader's data.json, written and read with Gson): the banners
 * and the language flag they were fetched under. banners may be null (the server had none).
 */
public class BannerDataSource {

    @SerializedName("banners")
    private Banner[] banners;

    @SerializedName("language")
    private String language;

    public Banner[] getBanners() {
        return banners;
    }

    public void setBanners(Banner[] banners) {
        this.banners = banners;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * No banner to show: none at all, or none left after load().
     */
    public boolean isEmpty() {
        return banners == null || banners.length == 0;
    }

    /**
     * Readies the banners for showing: a banner whose downloaded picture is gone (the cache was
     * cleared or the file removed) is dropped, since it has nothing to draw.
     */
    public void load() {
        if (banners == null) {
            return;
        }
        List<Banner> usable = new ArrayList<>(banners.length);
        for (Banner banner : banners) {
            // Null entries, null paths, and paths that are missing or directories are all dropped;
            // the remaining banners keep their order.
            if (banner != null && banner.getPicPath() != null && new File(banner.getPicPath()).isFile()) {
                usable.add(banner);
            }
        }
        // The array is replaced only when something was dropped; if every banner was dropped it
        // becomes empty and isEmpty returns true.
        if (usable.size() != banners.length) {
            banners = usable.toArray(new Banner[0]);
        }
    }
}
