/*
 * Parcelable holder for one jigsaw entry, made of a pack id, a position and an array of piece
 * proxies, with a check that every piece has reached artifact state 2.
 */
package com.minovex.business.daily.jgs;

import android.os.Parcel;
import android.os.Parcelable;

import com.minovex.business.library.gallery.ImgEntityAccessProxy;

public class BusinessJgsBean implements Parcelable {


    public static final Creator<BusinessJgsBean> CREATOR = new Creator<BusinessJgsBean>() {

        @Override
        public BusinessJgsBean createFromParcel(Parcel parcel) {
            return new BusinessJgsBean(parcel);
        }

        @Override
        public BusinessJgsBean[] newArray(int size) {
            return new BusinessJgsBean[size];
        }
    };
    public String packId;
    public int position;
    public boolean enabled = true;
    public boolean completed;
    public ImgEntityAccessProxy[] pieces;


    /**
     * Reads fields in the order writeToParcel writes them. enabled and completed are not parceled,
     * so a rebuilt bean holds their defaults, true and false.
     */
    protected BusinessJgsBean(Parcel parcel) {
        this.packId = parcel.readString();
        this.position = parcel.readInt();
        this.pieces = parcel.createTypedArray(ImgEntityAccessProxy.CREATOR);
    }

    public BusinessJgsBean() {
        // Four empty slots, and each must be filled before allPiecesReady, which calls a method on
        // every entry.
        this.pieces = new ImgEntityAccessProxy[4];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * An empty array returns true. The first piece whose state is not 2 ends the loop with false.
     */
    public boolean allPiecesReady() {
        for (ImgEntityAccessProxy piece : this.pieces) {
            if (piece.getArtifactState() != 2) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.packId);
        dest.writeInt(this.position);
        dest.writeTypedArray(this.pieces, flags);

    }
}
