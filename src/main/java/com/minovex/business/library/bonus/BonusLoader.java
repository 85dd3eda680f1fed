/*
 * A singleton front over DeeplinkCache for the bonus check. findBonus only reads, so asking twice
 * returns the same link until something clears it, such as DeeplinkManager.take.
 */
package com.minovex.business.library.bonus;

import com.minovex.data.deeplink.DeeplinkData;

/**
 * Tells the library whether a bonus is waiting to be claimed: a pending deeplink of the bonus
 * type.
 */
public class BonusLoader {
    private static final BonusLoader INSTANCE = new BonusLoader();

    public static BonusLoader getInstance() {
        return INSTANCE;
    }

    /**
     * The pending bonus of this deeplink type, left pending; null if none.
     */
    public DeeplinkData findBonus(String type) {
        return DeeplinkCache.getInstance().getPending(type);
    }
}
