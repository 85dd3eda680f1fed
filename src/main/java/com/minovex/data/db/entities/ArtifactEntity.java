/*
 * Plain holder for one work's id, artifact URL, quotes, state and progress, filled through its
 * setters. Several getters are aliases that read the same field, so callers using either name see
 * one value.
 */
package com.minovex.data.db.entities;

/**
 * The five columns of mywork_imgs that the picture lists need (see MyWorkSummaryDao): the work's
 * artifact URL, its state, quotes and progress. url/artifactUrl are the artifact column and
 * artifactState is state; imgId is id.
 */
public class ArtifactEntity {
    private String id;
    private String artifact;
    private String quotes;
    private int state;
    private int progress;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Has no matching setter, so setId is the only way to change what this returns.
     */
    public String getImgId() {
        return id;
    }

    public String getArtifact() {
        return artifact;
    }

    public void setArtifact(String artifact) {
        this.artifact = artifact;
    }

    public String getUrl() {
        return artifact;
    }

    public String getArtifactUrl() {
        return artifact;
    }

    public String getQuotes() {
        return quotes;
    }

    public void setQuotes(String quotes) {
        this.quotes = quotes;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Reads the same state field as getState; there is no separate artifact state.
     */
    public int getArtifactState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
