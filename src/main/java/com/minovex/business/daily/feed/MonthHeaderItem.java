/*
 * Feed entry that starts a month; month is zero-based, as read from Calendar.MONTH.
 */
package com.minovex.business.daily.feed;

/**
 * 月份标记头
 */
public class MonthHeaderItem implements FeedItem {

    public int year;
    public int month;
    public String title;

}
