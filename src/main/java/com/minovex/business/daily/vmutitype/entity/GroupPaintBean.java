/*
 * Parcelable response bean with four string fields, exposed only through getters.
 */
package com.minovex.business.daily.vmutitype.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.minovex.net.retrofit.entity.IEntity;

/**
 * One pack of a paint-group (or challenge) topic: its id opens the pack, with a cover, a name and
 * an optional label.
 */
public class GroupPaintBean implements IEntity, Parcelable {
    private String packId;
    private String topicName;
    private String label;
    private String cover;

    /**
     * Travels in a list extra from the home feed to its list screen.
     */
    public static final Creator<GroupPaintBean> CREATOR = new Creator<GroupPaintBean>() {
        @Override
        public GroupPaintBean createFromParcel(Parcel in) {
            return new GroupPaintBean(in);
        }

        @Override
        public GroupPaintBean[] newArray(int size) {
            return new GroupPaintBean[size];
        }
    };

    /**
     * Leaves packId, topicName, label and cover null.
     */
    public GroupPaintBean() {
    }

    /**
     * The read order must match writeToParcel exactly, or fields swap their values.
     */
    protected GroupPaintBean(Parcel in) {
        packId = in.readString();
        topicName = in.readString();
        label = in.readString();
        cover = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors inside, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The same order as the Parcel constructor; null strings survive the trip.
        dest.writeString(packId);
        dest.writeString(topicName);
        dest.writeString(label);
        dest.writeString(cover);
    }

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
