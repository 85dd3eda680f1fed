/*
 * Wraps one server BannerItem as a banner page; both final fields are set from the same
 * constructor argument, so they always refer to one object.
 */
package com.minovex.business.library.banner.bean;

import com.minovex.data.banner.BannerItem;

/**
 * A banner from the server: its downloaded picture is the whole page and a tap follows its link.
 */
public class DynamicBannerBean extends BaseBannerBean {
    public final BannerItem item;
    /**
     * The cached record the page is drawn from (the same banner as item).
     */
    public final BannerItem bannerData;

    public DynamicBannerBean(BannerItem item) {
        this.item = item;
        this.bannerData = item;
    }
}
