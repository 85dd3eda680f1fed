/*
 * Room maps the entity to unlock_record, and Parcelable carries it between components.
 * writeToParcel writes imgId and then unlockTime, and the protected constructor reads them back in
 * the same order; changing the order on one side only would read the time's bytes as the string.
 */
package com.minovex.data.db.entities;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A picture the user has unlocked (row of unlock_record): the picture id and the time of the
 * unlock in milliseconds. id is the picture id as well.
 */
@Entity(tableName = "unlock_record")
public class UnlockRecordEntity implements Parcelable {

    public static final Parcelable.Creator<UnlockRecordEntity> CREATOR = new Parcelable.Creator<UnlockRecordEntity>() {
        @Override
        public UnlockRecordEntity createFromParcel(Parcel in) {
            return new UnlockRecordEntity(in);
        }

        @Override
        public UnlockRecordEntity[] newArray(int size) {
            return new UnlockRecordEntity[size];
        }
    };

    /**
     * The key column is img_id, and its "" default lets the non-null key hold a value before it is
     * set.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "img_id")
    private String imgId = "";
    /**
     * The field is unlockTime but the column is update_time.
     */
    @ColumnInfo(name = "update_time")
    private long unlockTime;

    /**
     * A no-argument constructor so Room and callers can build an empty record and then fill it
     * through setters.
     */
    public UnlockRecordEntity() {
    }

    protected UnlockRecordEntity(Parcel in) {
        imgId = in.readString();
        unlockTime = in.readLong();
    }

    @NonNull
    public String getImgId() {
        return imgId;
    }

    public void setImgId(@NonNull String imgId) {
        this.imgId = imgId;
    }

    /**
     * getId and setId read and write the same imgId as getImgId and setImgId.
     */
    public String getId() {
        return imgId;
    }

    public void setId(@NonNull String id) {
        this.imgId = id;
    }

    public long getUnlockTime() {
        return unlockTime;
    }

    public void setUnlockTime(long unlockTime) {
        this.unlockTime = unlockTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgId);
        dest.writeLong(unlockTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
