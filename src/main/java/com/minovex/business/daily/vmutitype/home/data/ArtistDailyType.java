/*
 * Empty FeedItem implementation with no fields or methods of its own.
 */
package com.minovex.business.daily.vmutitype.home.data;

import com.minovex.business.daily.feed.FeedItem;

public class ArtistDailyType implements FeedItem {
}
