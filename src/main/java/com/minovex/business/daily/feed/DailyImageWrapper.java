/*
 * Feed entry that wraps a daily image item with flags describing its row's position and selection.
 */
package com.minovex.business.daily.feed;

public class DailyImageWrapper implements FeedItem {
    // 封装的每日一图
    public DailyImageItem item;
    // 是否第一个
    public boolean isFirst;
    // 是否最后一个
    public boolean isLast;
    // 是否选中
    public boolean isSelected;
}
