package com.minovex.business.daily.vmutitype.entity;

import com.minovex.net.retrofit.entity.IEntity;

/**
 * One artist of an artist topic: the artist's pack (its id opens ArtistDetailActivity), name,
 * avatar, cover and an optional label shown as a tag.
 */
public class ArtistBean implements IEntity {
    private String packId;
    private String artistName;
    private String topicName;
    private String label;
    private String cover;
    private String avatar;

    public String getPackId() {
        return packId;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getLabel() {
        return label;
    }

    public String getCover() {
        return cover;
    }

    public String getAvatar() {
        return avatar;
    }
}
