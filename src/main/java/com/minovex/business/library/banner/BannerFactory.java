/*
 * Assembles the home-screen banner list as a BannerBean in a fixed order: a local gift banner,
 * then a page per server banner, then an optional daily-hints banner. The daily-hints variant
 * comes from the "getdailyhints" test value, so both builders pick the same variant for a user at
 * a given moment. buildDefaultBanners gives the same list without any server pages and never
 * touches a data source.
 */
package com.minovex.business.library.banner;

import android.content.Context;

import com.minovex.App;
import com.minovex.abtest.ABTestManager;
import com.minovex.business.library.banner.bean.DailyHintsAltBanner;
import com.minovex.business.library.banner.bean.DailyHintsBanner;
import com.minovex.business.library.banner.bean.DynamicBannerBean;
import com.minovex.business.library.banner.bean.GiftBannerBean;
import com.minovex.business.library.banner.bean.LocalBannerBean;
import com.minovex.data.banner.Banner;
import com.minovex.data.banner.BannerDataSource;
import com.paintitfunny.colorbynumber.R;

public class BannerFactory {

    /**
     * Builds the banner list: the gift banner always comes first, then one page per server banner
     * the source keeps after load(), then at most one daily-hints banner picked by the
     * "getdailyhints" test value.
     */
    public static BannerBean buildBanners(BannerDataSource bannerDataSource) {
        BannerBean bannerBean = new BannerBean();

        // The application instance supplies the string resources for the local banners' titles and
        // texts.
        Context context = App.getInstance();

        bannerBean.addBanner(new GiftBannerBean(context.getString(R.string.pbn_main_banner_title_gift),
                context.getString(R.string.pbn_main_banner_title_gitf_txt),
                R.drawable.img_banner_background,
                LocalBannerBean.BannerType.GIFT));

        // load() has to run before getBanners() so the loop sees the source's current banners; if
        // the source holds none, the list goes straight from the gift banner to the daily-hints
        // check.
        bannerDataSource.load();
        for (Banner banner : bannerDataSource.getBanners()) {
            bannerBean.addBanner(new DynamicBannerBean(banner));
        }

        // The default "a", and any value other than "b" or "c", adds no daily-hints banner; "b"
        // and "c" add the same title and message through two different banner classes.
        String dailyhints = ABTestManager.getInstance().getString("getdailyhints", "a");
        if ("b".equals(dailyhints)) {
            bannerBean.addBanner(new DailyHintsBanner(context.getString(R.string.pbn_main_banner_title_dailyhints),
                    context.getString(R.string.pbn_main_banner_msg_dailyhints),
                    R.drawable.img_banner_background));
        } else if ("c".equals(dailyhints)) {
            bannerBean.addBanner(new DailyHintsAltBanner(context.getString(R.string.pbn_main_banner_title_dailyhints),
                    context.getString(R.string.pbn_main_banner_msg_dailyhints),
                    R.drawable.img_banner_background));
        }

        return bannerBean;
    }


    /**
     * Same result as buildBanners minus the server banners; for example, with the value "b" the
     * list is the gift banner then a DailyHintsBanner, two pages.
     */
    public static BannerBean buildDefaultBanners() {
        BannerBean bannerBean = new BannerBean();

        Context context = App.getInstance();

        bannerBean.addBanner(new GiftBannerBean(context.getString(R.string.pbn_main_banner_title_gift),
                context.getString(R.string.pbn_main_banner_title_gitf_txt),
                R.drawable.img_banner_background,
                LocalBannerBean.BannerType.GIFT));

        String dailyhints = ABTestManager.getInstance().getString("getdailyhints", "a");
        if ("b".equals(dailyhints)) {
            bannerBean.addBanner(new DailyHintsBanner(context.getString(R.string.pbn_main_banner_title_dailyhints),
                    context.getString(R.string.pbn_main_banner_msg_dailyhints),
                    R.drawable.img_banner_background));
        } else if ("c".equals(dailyhints)) {
            bannerBean.addBanner(new DailyHintsAltBanner(context.getString(R.string.pbn_main_banner_title_dailyhints),
                    context.getString(R.string.pbn_main_banner_msg_dailyhints),
                    R.drawable.img_banner_background));
        }

        return bannerBean;
    }
}
