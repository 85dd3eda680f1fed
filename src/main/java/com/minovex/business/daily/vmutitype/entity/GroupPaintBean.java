package com.minovex.business.daily.vmutitype.entity;

import com.minovex.net.retrofit.entity.IEntity;

/**
 * One pack of a paint-group (or challenge) topic: its id opens the pack, with a cover, a name and
 * an optional label.
 */
public class GroupPaintBean implements IEntity {
    private String packId;
    private String topicName;
    private String label;
    private String cover;

    public String getPackId() {
        return packId;
    }

    public String getCover() {
        return cover;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getLabel() {
        return label;
    }
}
