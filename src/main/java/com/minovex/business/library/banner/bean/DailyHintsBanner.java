/*
 * The arm "b" page, with its type fixed to DAILYHINTS_B; hintCount and selectedIndex are plain
 * mutable fields, updated by whoever binds the page.
 */
package com.minovex.business.library.banner.bean;

/**
 * The free-daily-hints banner of test arm "b": its picture follows hintCount, and selectedIndex
 * holds the hint count it was last bound with.
 */
public class DailyHintsBanner extends LocalBannerBean {
    public int hintCount;
    public int selectedIndex;

    public DailyHintsBanner(String title, String message, int bgResId) {
        super(title, message, bgResId, BannerType.DAILYHINTS_B);
    }
}
