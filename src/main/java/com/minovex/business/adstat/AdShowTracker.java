/*
 * Counts exit-interstitial outcomes in two Prefs counters. recordShown and recordExitAd both go
 * through record, which bumps the shown or skipped counter and sends a per-exit event. show later
 * reads both counters, resets them and sends one summary event. The class lock makes each
 * read-and-write of the counters atomic between these calls.
 */
package com.minovex.business.adstat;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.library.base.Prefs;

/**
 * Tally of the exit interstitial on the finish pages: each time the user leaves a finish page it
 * is recorded whether the ad was shown ("exit_ad"). The tally is kept in Prefs and reported as
 * "exit_ad_rate" when the main screen shows again, then started over.
 */
public final class AdShowTracker {

    private static final String KEY_SHOWN = "adstat_exit_shown";
    private static final String KEY_SKIPPED = "adstat_exit_skipped";

    private AdShowTracker() {
    }

    public static void recordShown(boolean shown) {
        record(shown);
    }

    public static void recordExitAd(boolean shown) {
        record(shown);
    }

    private static void record(boolean shown) {
        synchronized (AdShowTracker.class) {
            String key = shown ? KEY_SHOWN : KEY_SKIPPED;
            // A read followed by a write, so it runs inside the lock; two exits at once would
            // otherwise lose a count.
            Prefs.putInt(key, Prefs.getInt(key, 0) + 1);
        }
        PbnAnalyze.send("exit_ad", bundle("shown", shown ? 1 : 0));
    }

    /**
     * Called by the main screen once analytics has started; the FragmentManager is the main
     * screen's, which this report does not need.
     */
    public static void show(FragmentManager manager) {
        int shown;
        int skipped;
        synchronized (AdShowTracker.class) {
            shown = Prefs.getInt(KEY_SHOWN, 0);
            skipped = Prefs.getInt(KEY_SKIPPED, 0);
            // Nothing recorded since the last report: no event is sent and the counters are left
            // as they are.
            if (shown + skipped == 0) {
                return;
            }
            // Reset under the same lock as the read, so an exit recorded meanwhile waits and lands
            // after the reset, kept for the next report.
            Prefs.putInt(KEY_SHOWN, 0);
            Prefs.putInt(KEY_SKIPPED, 0);
        }
        // Example: 3 shown and 1 skipped sends exit_ad_rate with shown=3 and skipped=1, both as
        // longs.
        Bundle b = bundle("shown", shown);
        b.putLong("skipped", skipped);
        PbnAnalyze.send("exit_ad_rate", b);
    }

    private static Bundle bundle(String key, long value) {
        Bundle b = new Bundle();
        b.putLong(key, value);
        return b;
    }
}
