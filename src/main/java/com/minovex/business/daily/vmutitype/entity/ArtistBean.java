/*
 * A response bean that is also Parcelable, so it can be passed between screens. All six fields are
 * strings that are exposed only through getters, so this class offers no way to change a bean
 * after it is built.
 */
package com.minovex.business.daily.vmutitype.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.minovex.net.retrofit.entity.IEntity;

/**
 * One artist of an artist topic: the artist's pack (its id opens ArtistDetailActivity), name,
 * avatar, cover and an optional label shown as a tag.
 */
public class ArtistBean implements IEntity, Parcelable {
    /**
     * Any field may be null when the response leaves it out; the getters return it as it is.
     */
    private String packId;
    private String artistName;
    private String topicName;
    private String label;
    private String cover;
    private String avatar;

    /**
     * Travels in a list extra from the home feed to its list screen.
     */
    public static final Creator<ArtistBean> CREATOR = new Creator<ArtistBean>() {
        @Override
        public ArtistBean createFromParcel(Parcel in) {
            return new ArtistBean(in);
        }

        @Override
        public ArtistBean[] newArray(int size) {
            return new ArtistBean[size];
        }
    };

    /**
     * Leaves every field null.
     */
    public ArtistBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding or reordering a field means changing
     * both methods, or values land in the wrong fields.
     */
    protected ArtistBean(Parcel in) {
        packId = in.readString();
        artistName = in.readString();
        topicName = in.readString();
        label = in.readString();
        cover = in.readString();
        avatar = in.readString();
    }

    @Override
    public int describeContents() {
        // Holds no file descriptors, so the flag is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the read order of the Parcel constructor. writeString also carries null, so a
        // missing label is still null after the trip.
        dest.writeString(packId);
        dest.writeString(artistName);
        dest.writeString(topicName);
        dest.writeString(label);
        dest.writeString(cover);
        dest.writeString(avatar);
    }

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
