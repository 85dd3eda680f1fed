/*
 * Checks DailyConfig's daily-gift flags under Robolectric. Claiming the gift sets the claimed and
 * skip-animation flags and notifies a registered listener exactly once. The daily tab is skipped
 * unless init is given true, and it counts as shown only after setFromMainTab(true).
 */
package com.minovex.business.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minovex.library.base.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The daily gift: claiming it is remembered for the day and heard by the library's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyConfigTest {

    @Before
    public void setUp() {
        // Fills the library's context holder with the Robolectric application before each test, so
        // that code reaching a context through AppContextHolder finds a live one.
        AppContextHolder.init(RuntimeEnvironment.application);
    }

    @Test
    public void claimIsKeptAndAnnouncedOnce() {
        List<Boolean> heard = new ArrayList<>();
        DailyConfig config = new DailyConfig();
        DailyConfig.DailyListener listener = heard::add;
        config.addListener(listener);
        // The test starts from an unclaimed state, so this check fails if a claim leaked in from
        // elsewhere.
        assertFalse(DailyConfig.isClaimed());

        DailyConfig.setDailyClaimed(true);
        // Both setters run here, yet the listener must have been called exactly once in total, so
        // a notification from each setter would fail the size check below.
        DailyConfig.setClaimed(true);

        assertTrue(DailyConfig.isDailyClaimed());
        assertTrue(DailyConfig.shouldSkipFlyAnimation());
        assertEquals(1, heard.size());
        config.removeListener(listener);
    }

    @Test
    public void dailyTabOpensOnlyOnTheFirstLaunch() {
        DailyConfig.init(false);
        assertTrue(DailyConfig.shouldSkipDailyTab());
        DailyConfig.init(true);
        assertFalse(DailyConfig.shouldSkipDailyTab());
        assertFalse(DailyConfig.wasDailyTabShown());
        DailyConfig.setFromMainTab(true);
        assertTrue(DailyConfig.wasDailyTabShown());
    }
}
