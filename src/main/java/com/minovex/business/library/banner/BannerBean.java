/*
 * Keeps the banner pages in one ordered list built by addBanner. getBanners exposes that live
 * list, so click positions from the view map straight onto it. getBannerList hands the view a
 * snapshot that later additions don't change.
 */
package com.minovex.business.library.banner;

import com.minovex.business.library.banner.bean.BaseBannerBean;
import com.minovex.business.library.banner.bean.LocalBannerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the library banner, in display order. A click position indexes getBanners().
 */
public class BannerBean {
    private final List<BaseBannerBean> banners = new ArrayList<>();

    public void addBanner(BaseBannerBean banner) {
        banners.add(banner);
    }

    public List<BaseBannerBean> getBanners() {
        return banners;
    }

    /**
     * The list handed to the banner view; one page per entry.
     */
    public List<BaseBannerBean> getBannerList() {
        // A copy, so pages added afterwards do not alter the list the view already holds.
        return new ArrayList<>(banners);
    }

    /**
     * The first local banner of the given type, or null.
     */
    public LocalBannerBean getBanner(LocalBannerBean.BannerType type) {
        for (BaseBannerBean banner : banners) {
            // Only local banners carry a type, so dynamic pages are skipped; DAILYHINTS_B and
            // DAILYHINTS_C never match each other.
            if (banner instanceof LocalBannerBean && ((LocalBannerBean) banner).type == type) {
                return (LocalBannerBean) banner;
            }
        }
        return null;
    }
}
