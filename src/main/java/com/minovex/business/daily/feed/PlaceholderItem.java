package com.minovex.business.daily.feed;

/**
 * 占位元素
 */
public class PlaceholderItem implements FeedItem {

}
