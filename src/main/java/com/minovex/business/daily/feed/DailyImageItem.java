/*
 * Feed entry for one daily image. DateGrouping reads its timestamp as epoch milliseconds to place
 * it under a month header.
 */
package com.minovex.business.daily.feed;

import com.minovex.data.db.entities.ImgEntity;

public class DailyImageItem implements FeedItem {

    // 每日一图的数据
    public ImgEntity image;

    // 时间戳
    public long timestamp;

    // 标记为新的
    public boolean isNew;

    // 编号
    public int number;

}
