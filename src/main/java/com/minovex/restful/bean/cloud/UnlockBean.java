/*
 * Write-only bean filled through setters and serialised for the server.
 */
package com.minovex.restful.bean.cloud;

/**
 * An unlocked bonus picture and its place in the bonus list, as sent back to the server.
 */
public class UnlockBean {
    private String imgId;
    /**
     * A primitive, so an index never set is sent as 0.
     */
    private int sortIndex;

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }
}
