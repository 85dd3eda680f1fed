/*
 * Wraps an image entity with an optional unlock record so that accessibility can be decided from
 * both, and carries that record through Parcel round trips after the base entity's fields.
 */
package com.minovex.business.library.gallery;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.UnlockRecordEntity;

public class ImgEntityAccessProxy extends ImgEntity {

    /**
     * Lets unmarshalling rebuild this subclass rather than a plain ImgEntity.
     */
    public static final Parcelable.Creator<ImgEntityAccessProxy> CREATOR = new Parcelable.Creator<ImgEntityAccessProxy>() {
        @Override
        public ImgEntityAccessProxy createFromParcel(Parcel in) {
            return new ImgEntityAccessProxy(in);
        }

        @Override
        public ImgEntityAccessProxy[] newArray(int size) {
            return new ImgEntityAccessProxy[size];
        }
    };
    @Nullable
    private UnlockRecordEntity unlockRecordEntity;

    /**
     * 初始化
     */
    public ImgEntityAccessProxy(ImgEntity copy, @Nullable UnlockRecordEntity unlockRecordEntity) {
        super(copy);
        this.unlockRecordEntity = unlockRecordEntity;

    }

    /**
     * Leaves the unlock record null until setUnlockRecordEntity is called.
     */
    public ImgEntityAccessProxy() {

    }

    public void setUnlockRecordEntity(@Nullable UnlockRecordEntity unlockRecordEntity) {
        this.unlockRecordEntity = unlockRecordEntity;
    }

    /**
     * An access value of 0 alone makes the image accessible; any other value needs an attached
     * unlock record, so access 1 with no record gives false.
     */
    public boolean accessible() {

        if (getAccess() == 0) {
            return true;
        }
        if (unlockRecordEntity == null) {
            return false;
        } else return true;

    }


    protected ImgEntityAccessProxy(Parcel in) {
        super(in);
        // Reads in the order writeToParcel wrote: base fields first, then the record, which may be
        // null.
        unlockRecordEntity = in.readParcelable(UnlockRecordEntity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(unlockRecordEntity, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
