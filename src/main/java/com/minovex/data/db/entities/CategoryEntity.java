package com.minovex.data.db.entities;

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
public class CategoryEntity {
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
    @Ignore
    private boolean selected;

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
