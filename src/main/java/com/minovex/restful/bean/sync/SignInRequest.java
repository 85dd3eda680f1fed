/*
 * Gson target for the data block of the sync answer, read through getters; badges is the one field
 * the caller fills in afterwards.
 */
package com.minovex.restful.bean.sync;

import com.minovex.restful.bean.cloud.CloudWork;
import com.minovex.restful.bean.cloud.PackInfo;

import org.json.JSONArray;

/**
 * The account's cloud data from the sync answer: badges, bonus packs, category names, image group,
 * first-create time (server seconds), coins and works. The badges are taken from the raw JSON
 * ("badge") and set afterwards, so Gson leaves them alone.
 */
public class SignInRequest {
    /**
     * transient makes Gson skip this field when reading and writing, so it stays null until
     * setBadges is called.
     */
    private transient JSONArray badges;
    private PackInfo[] packInfos;
    private String[] categoryNames;
    private String groupNum;
    /**
     * timestamp and coins are primitives, so values missing from the JSON parse as 0.
     */
    private long timestamp;
    private int coins;
    private CloudWork[] cloudWorks;

    public void setBadges(JSONArray badges) {
        this.badges = badges;
    }

    public JSONArray getBadges() {
        return badges;
    }

    public PackInfo[] getPackInfos() {
        return packInfos;
    }

    public String[] getCategoryNames() {
        return categoryNames;
    }

    public String getGroupNum() {
        return groupNum;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCoins() {
        return coins;
    }

    public CloudWork[] getCloudWorks() {
        return cloudWorks;
    }
}
