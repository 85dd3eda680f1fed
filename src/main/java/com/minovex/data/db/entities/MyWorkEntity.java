/*
 * Room maps the stored fields to mywork_imgs columns and skips every @Ignore field. The
 * alternative getters and setters read and write the same private fields, so setting a value under
 * any name changes what all the other names return, e.g. setPath("a") makes getArtifact(),
 * getArtifactUrl() and getPath() all give "a". A work read back from Room has its in-memory fields
 * at Java defaults (null, 0, false) until a caller sets them.
 */
package com.minovex.data.db.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * One of the user's works (row of mywork_imgs, also an entry of MyWorkCache's "total" file). The
 * eleven stored columns are id, type, state, artifact, lastModified, sizeType, lotLv, progress,
 * quotes, line and bgm; name, workType, createTime, source and gradient only travel in memory
 * (LocalDataModel keeps a work's createTime, workType and name in a file beside the work).
 * Several callers read the same column under another name: status and artifactState are state,
 * timestamp and updateTime are lastModified, path and artifactUrl are artifact, bgMusic is bgm,
 * imgId is id.
 */
@Entity(tableName = "mywork_imgs")
public class MyWorkEntity {

    /** state of a work whose picture is fully coloured. */
    public static final int STATE_FINISHED = 2;

    /**
     * The key starts as an empty string so the non-null primary key has a value before setId or
     * setImgId is called.
     */
    @PrimaryKey
    @NonNull
    private String id = "";
    /** 1 normal, 2 colored picture. */
    private int type;
    /** 0 unknown, 1 in progress, 2 finished. */
    private int state;
    /**
     * Has no default, so it is null until setArtifact or setPath runs.
     */
    private String artifact;
    /**
     * Is 0 until set; setTime is a further writer of this field.
     */
    private long lastModified;
    /** 1 normal, 2 wallpaper. */
    private int sizeType = 1;
    /**
     * The array is kept and returned as the same reference, so changing its elements afterwards
     * changes this work.
     */
    private int[] lotLv;
    /** -1 when unknown. */
    private int progress = -1;
    private String quotes;
    private String line;
    private String bgm;

    /**
     * Room ignores this and the next four fields, so a row loaded from the table never fills them.
     */
    @Ignore
    private String name;
    @Ignore
    private int workType;
    @Ignore
    private long createTime;
    @Ignore
    private int source;
    @Ignore
    private boolean gradient;

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getImgId() {
        return id;
    }

    public void setImgId(@NonNull String imgId) {
        this.id = imgId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getStatus() {
        return state;
    }

    public void setStatus(int status) {
        this.state = status;
    }

    /**
     * Has no matching setter; the value changes through setState or setStatus.
     */
    public int getArtifactState() {
        return state;
    }

    public String getArtifact() {
        return artifact;
    }

    public void setArtifact(String artifact) {
        this.artifact = artifact;
    }

    public String getArtifactUrl() {
        return artifact;
    }

    public String getPath() {
        return artifact;
    }

    public void setPath(String path) {
        this.artifact = path;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getTimestamp() {
        return lastModified;
    }

    public long getUpdateTime() {
        return lastModified;
    }

    /**
     * Writes lastModified, which getLastModified, getTimestamp and getUpdateTime all return.
     */
    public void setTime(long time) {
        this.lastModified = time;
    }

    public int getSizeType() {
        return sizeType;
    }

    public void setSizeType(int sizeType) {
        this.sizeType = sizeType;
    }

    /**
     * Writes sizeType, the same field setSizeType writes.
     */
    public void setSize(int size) {
        this.sizeType = size;
    }

    public int[] getLotLv() {
        return lotLv;
    }

    public void setLotLv(int[] lotLv) {
        this.lotLv = lotLv;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getQuotes() {
        return quotes;
    }

    public void setQuotes(String quotes) {
        this.quotes = quotes;
    }

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public String getBgm() {
        return bgm;
    }

    public void setBgm(String bgm) {
        this.bgm = bgm;
    }

    /**
     * Read-only; the value changes through setBgm.
     */
    public String getBgMusic() {
        return bgm;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWorkType() {
        return workType;
    }

    public void setWorkType(int workType) {
        this.workType = workType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Where the artifact came from: 0 made on this device, 2 restored from the cloud.
     */
    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public boolean isGradient() {
        return gradient;
    }

    public void setGradient(boolean gradient) {
        this.gradient = gradient;
    }
}
