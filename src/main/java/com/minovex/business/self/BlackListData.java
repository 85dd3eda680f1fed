/*
 * Holds a timestamp and a list of blacklisted-image entities, with getters only. Nothing here sets
 * them, so they stay 0 and null unless whatever builds the object fills the fields directly.
 */
package com.minovex.business.self;

import com.minovex.data.db.entities.BlackImgEntity;

import java.util.List;

/**
 * The server's blacklist answer (GET /paint/v1/paint/blacklist): the changed entries since the
 * asked version, and the version (server time) to ask with next time.
 */
public class BlackListData {
    private long timestamp;
    private List<BlackImgEntity> blacklist;

    public long getTimestamp() {
        return timestamp;
    }

    public List<BlackImgEntity> getBlacklist() {
        return blacklist;
    }
}
