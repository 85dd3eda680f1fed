/*
 * Plain mutable holder, filled after a sign-in merge and read field by field by MergeUserDataTask.
 * Any reference field may be left null; the task turns null badges, category names, unlocks and
 * works into empty arrays, while timestamp and coins default to 0.
 */
package com.minovex.cloud.sync;

import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.restful.bean.cloud.UnlockBean;

import org.json.JSONArray;

/**
 * The account state after a cloud sign-in was merged into the local data: what MergeUserDataTask
 * sends back to the server.
 */
public class SignInResult {
    /**
     * Kept as a ready JSONArray, so it goes into the merge body unchanged.
     */
    private JSONArray badges;
    private String[] categoryNames;
    private UnlockBean[] unlockBeans;
    private String groupNum;
    /**
     * Copied into the merge body as it is; no conversion between seconds and milliseconds happens
     * on the way.
     */
    private long timestamp;
    private int coins;
    /**
     * Each work is serialised with CloudSync.toJson when the body is built.
     */
    private MyWorkEntity[] myWorks;

    public void setBadges(JSONArray badges) {
        this.badges = badges;
    }

    public JSONArray getBadges() {
        return badges;
    }

    public String[] getCategoryNames() {
        return categoryNames;
    }

    public void setCategoryNames(String[] categoryNames) {
        this.categoryNames = categoryNames;
    }

    public UnlockBean[] getUnlockBeans() {
        return unlockBeans;
    }

    public void setUnlockBeans(UnlockBean[] unlockBeans) {
        this.unlockBeans = unlockBeans;
    }

    public String getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(String groupNum) {
        this.groupNum = groupNum;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public MyWorkEntity[] getMyWorks() {
        return myWorks;
    }

    public void setMyWorks(MyWorkEntity[] myWorks) {
        this.myWorks = myWorks;
    }
}
