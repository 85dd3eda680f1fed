/*
 * A Parcelable that carries a jigsaw's id, its image proxies, the index of the selected piece and
 * a progress value between screens. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so a change to one must be mirrored in the other. isAllFinished
 * checks every proxy for artifact state 2.
 */
package com.minovex.business.daily.jgs;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntRange;

import com.minovex.business.library.gallery.ImgEntityAccessProxy;

public class JigsawStateEnvelope implements Parcelable {
    public String jigsawId;
    public ImgEntityAccessProxy[] imgProxies;

    /**
     * The range only documents the four piece positions; neither the setter nor the parcel code
     * enforces it.
     */
    @IntRange(from = 0, to = 3)
    public int selectedIndex;

    public int progress;

    public static final Creator<JigsawStateEnvelope> CREATOR = new Creator<JigsawStateEnvelope>() {
        @Override
        public JigsawStateEnvelope createFromParcel(Parcel source) {
            return new JigsawStateEnvelope(source);
        }

        @Override
        public JigsawStateEnvelope[] newArray(int size) {
            return new JigsawStateEnvelope[size];
        }
    };

    /**
     * The read order must match writeToParcel: id, proxies, selectedIndex, progress.
     */
    protected JigsawStateEnvelope(Parcel in) {
        jigsawId = in.readString();
        imgProxies = in.createTypedArray(ImgEntityAccessProxy.CREATOR);
        selectedIndex = in.readInt();
        progress = in.readInt();
    }

    public JigsawStateEnvelope() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(jigsawId);
        parcel.writeTypedArray(imgProxies, i);
        parcel.writeInt(selectedIndex);
        parcel.writeInt(progress);
    }

    /**
     * Returns true for an empty array. imgProxies must be non-null here, or the loop throws.
     */
    public boolean isAllFinished() {
        for (ImgEntityAccessProxy accessProxy : imgProxies) {
            if (accessProxy.getArtifactState() != 2) {
                return false;
            }
        }
        return true;
    }
}
