/*
 * The arm "c" page, with its type fixed to DAILYHINTS_C; counter and waiting are plain mutable
 * fields for whoever binds the page.
 */
package com.minovex.business.library.banner.bean;

/**
 * The free-daily-hints banner of test arm "c": a claim button, or while waiting the counter.
 */
public class DailyHintsAltBanner extends LocalBannerBean {
    public int counter;
    public boolean waiting;

    public DailyHintsAltBanner(String title, String message, int bgResId) {
        super(title, message, bgResId, BannerType.DAILYHINTS_C);
    }
}
