package com.minovex.business.daily.feed;

/**
 * Feed 流元素
 */
public interface FeedItem {
    // Marker Interface
}
