/*
 * Unlike the daily-hints pages, the gift page takes its type from the caller; timeText is its only
 * mutable field.
 */
package com.minovex.business.library.banner.bean;

/**
 * The daily-gift banner. Once today's gift is claimed it shows timeText, the countdown to the
 * next gift.
 */
public class GiftBannerBean extends LocalBannerBean {
    public String timeText;

    public GiftBannerBean(String title, String message, int bgResId, BannerType type) {
        super(title, message, bgResId, type);
    }
}
