/*
 * Describes a library category both as a Room row of color_category keyed by id and as a
 * Parcelable that can be passed between screens. getKey and getEventName derive their values from
 * fallbacks, so callers should use them rather than the raw fields. The parcel carries every
 * field, including selected, which Room does not store. The write side and the read side must list
 * the fields in the same order.
 */
package com.minovex.data.db.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * A tab of the library (row of color_category, also an entry of the server's category list).
 * key names the category in picture requests and refs; name is the title shown; alias, when
 * set, is the name used in analytics. A split tab (splitFlag 1 "for you" or 2 "new") shows the
 * pictures of the category splitKey (column origin_id).
 */
@Entity(tableName = "color_category")
public class CategoryEntity implements Parcelable {
    @PrimaryKey
    @NonNull
    private String id = "";
    private String key;
    private String name;
    private String type;
    private String tag;
    private int order;
    private boolean hidden;
    private String alias;
    @ColumnInfo(name = "split_flag")
    private int splitFlag;
    @ColumnInfo(name = "origin_id")
    private String splitKey;
    /**
     * Marks the tab that is picked in the UI. It is not a column, so a row loaded from the
     * database always starts unselected.
     */
    @Ignore
    private boolean selected;

    public CategoryEntity() {
    }

    /**
     * Passed to a gallery page as its "data" argument and kept in its saved state.
     */
    @Ignore
    protected CategoryEntity(Parcel in) {
        // The field order here must match writeToParcel exactly. Booleans travel as one byte, and
        // any non-zero byte reads as true.
        id = in.readString();
        key = in.readString();
        name = in.readString();
        type = in.readString();
        tag = in.readString();
        order = in.readInt();
        hidden = in.readByte() != 0;
        alias = in.readString();
        splitFlag = in.readInt();
        splitKey = in.readString();
        selected = in.readByte() != 0;
    }

    /**
     * Rebuilds instances through the Parcel constructor; Android finds it by the name CREATOR.
     */
    public static final Creator<CategoryEntity> CREATOR = new Creator<CategoryEntity>() {
        @Override
        public CategoryEntity createFromParcel(Parcel in) {
            return new CategoryEntity(in);
        }

        @Override
        public CategoryEntity[] newArray(int size) {
            return new CategoryEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes eleven values in a fixed order: id, key, name, type, tag, order, hidden, alias,
        // splitFlag, splitKey, selected. A new field must be added at the same position in the
        // Parcel constructor.
        dest.writeString(id);
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(tag);
        dest.writeInt(order);
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeString(alias);
        dest.writeInt(splitFlag);
        dest.writeString(splitKey);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    /**
     * The key, or the id when the category has no separate key.
     */
    public String getKey() {
        // TextUtils.isEmpty is true for both null and "", so an empty key also falls back: id "c7"
        // with key "" gives "c7".
        return TextUtils.isEmpty(key) ? id : key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Another way to set name, for input that calls it a title; getName reads it back.
     */
    public void setTitle(String title) {
        this.name = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * The analytics name: the alias when set, else the name.
     */
    public String getEventName() {
        // Follows the same fallback rule as getKey: an alias of null or "" yields name, which may
        // itself be null.
        return TextUtils.isEmpty(alias) ? name : alias;
    }

    public int getSplitFlag() {
        return splitFlag;
    }

    public void setSplitFlag(int splitFlag) {
        this.splitFlag = splitFlag;
    }

    public String getSplitKey() {
        return splitKey;
    }

    public void setSplitKey(String splitKey) {
        this.splitKey = splitKey;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
