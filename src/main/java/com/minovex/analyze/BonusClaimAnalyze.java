/*
 * Sends one "bonus_claim" event per claim attempt, with the outcome carried in "result".
 */
package com.minovex.analyze;

import android.text.TextUtils;

import java.util.List;

/**
 * Claims of a bonus link: the link and, on success, how many pictures it gave and which.
 */
public final class BonusClaimAnalyze {

    private BonusClaimAnalyze() {
    }

    public static void onClaimSuccess(String linkId, List<String> picIds) {
        // A null or empty list gives count 0 and a null "pics", which params leaves out. ["a","b"]
        // gives count 2 and pics "a,b", clipped to 100 characters.
        int count = picIds == null ? 0 : picIds.size();
        PbnAnalyze.event("bonus_claim", "link_id", linkId, "result", "success", "count", count,
                "pics", count == 0 ? null : TextUtils.join(",", picIds));
    }

    public static void onClaimFailed(String linkId) {
        PbnAnalyze.event("bonus_claim", "link_id", linkId, "result", "fail");
    }
}
