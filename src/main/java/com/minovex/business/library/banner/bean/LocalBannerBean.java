/*
 * Base of the app-built banner pages. The constructor fixes title, message, background and type
 * for good, and every is-method answers from type alone. The only mutable state is the selected
 * flag, which callers set and read; subclasses add display fields per type.
 */
package com.minovex.business.library.banner.bean;

/**
 * A banner the app builds itself, drawn from string and drawable resources. type decides how the
 * page is drawn and what a tap does.
 */
public class LocalBannerBean extends BaseBannerBean {

    public enum BannerType {
        DAILY, GIFT, TIKTOK, FACEBOOK, PURCHASE, DAILYHINTS_B, DAILYHINTS_C
    }

    public final String title;
    public final String message;
    public final int bgResId;
    public final BannerType type;
    /**
     * Same as type; the click handling reads this name.
     */
    public final BannerType bannerType;

    private boolean selected;

    public LocalBannerBean(String title, String message, int bgResId, BannerType type) {
        this.title = title;
        this.message = message;
        this.bgResId = bgResId;
        this.type = type;
        // Both fields get the same value and are final, so they can never differ.
        this.bannerType = type;
    }

    public boolean isFacebook() {
        return type == BannerType.FACEBOOK;
    }

    public boolean isDaily() {
        return type == BannerType.DAILY;
    }

    public boolean isGift() {
        return type == BannerType.GIFT;
    }

    public boolean isPurchase() {
        return type == BannerType.PURCHASE;
    }

    /**
     * True for either daily-hints arm, so callers that treat the two alike need not know which arm
     * is running.
     */
    public boolean isDailyHints() {
        return type == BannerType.DAILYHINTS_B || type == BannerType.DAILYHINTS_C;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
