/*
 * The object is immutable. Every getter returns the same value; the getter names only say which
 * kind of link the caller expects, so nothing checks that type matches. The Parcel holds type and
 * then value, and CREATOR reads them back in that order.
 */
package com.minovex.data.deeplink;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A deeplink the app was opened with: its type ("bonus", "coloring", "hints", ...) and its one
 * value (the bonus picture id, the picture to colour, the hints text). Parcelable, so it travels
 * from the splash screen to the next one in an Intent.
 */
public class DeeplinkData implements Parcelable {

    public static final Creator<DeeplinkData> CREATOR = new Creator<DeeplinkData>() {
        @Override
        public DeeplinkData createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString is the type and the
            // second the value, matching writeToParcel.
            return new DeeplinkData(in.readString(), in.readString());
        }

        @Override
        public DeeplinkData[] newArray(int size) {
            return new DeeplinkData[size];
        }
    };

    /**
     * type is a public final field with no getter; value is reached only through the getters.
     */
    public final String type;
    private final String value;

    public DeeplinkData(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The picture a bonus link points at.
     */
    public String getId() {
        return value;
    }

    /**
     * The text a hints link carries.
     */
    public String getText() {
        return value;
    }

    public String getBonusId() {
        return value;
    }

    public String getColoringId() {
        return value;
    }

    public String getHintsId() {
        return value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Prints both fields, including null ones, as "DeeplinkData{type, value}".
        return "DeeplinkData{" + type + ", " + value + "}";
    }
}
