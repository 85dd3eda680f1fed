/*
 * Top-level holder; its one public list is null unless set, so callers check it before iterating.
 */
package com.minovex.business.daily.vmutitype.entity;

import com.minovex.net.retrofit.entity.IEntity;

import java.util.List;

/**
 * The daily feed answer: its topics in display order.
 */
public class DailyListMultiBean implements IEntity {
    public List<DailyTypeDetailBean> specialTopicList;
}
