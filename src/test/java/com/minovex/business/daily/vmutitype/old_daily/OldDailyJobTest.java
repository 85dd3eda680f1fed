/*
 * Starts the main screen, switches to the Daily tab and digs the gift card holder out of the daily
 * list. It then taps the holder and checks that today's gift is recorded as claimed. giftCard does
 * the navigation and the polling. The test also waits until the holder reports its picture loaded
 * before it taps.
 */
package com.minovex.business.daily.vmutitype.old_daily;

import static com.minovex.business.ScreenTestSupport.*;
import static org.junit.Assert.*;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.business.daily.DailyConfig;
import com.minovex.business.daily.ui.FlyMessageHolder;
import com.minovex.business.daily.vmutitype.home.DailyHomeFragment;
import com.minovex.business.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The daily pictures on the Daily tab and today's gift. */
@RunWith(RobolectricTestRunner.class)
public class OldDailyJobTest {

    private static FlyMessageHolder giftCard(MainActivity main) {
        // Index 1 selects the tab that hosts DailyHomeFragment.
        main.selectTabWithScroll(1, false);
        DailyHomeFragment daily = await(() -> findFragment(main, DailyHomeFragment.class));
        assertNotNull(daily);
        // Polls until the fragment has a view and a RecyclerView whose DailyAdapter has created
        // the gift holder. getFlyMessageHolder is null before then, so the await keeps retrying.
        RecyclerView grid = await(() -> daily.getView() == null ? null : findView(daily.getView(), RecyclerView.class,
                r -> r.getAdapter() instanceof DailyAdapter
                        && ((DailyAdapter) r.getAdapter()).getFlyMessageHolder() != null));
        assertNotNull("the daily pictures are listed", grid);
        return ((DailyAdapter) grid.getAdapter()).getFlyMessageHolder();
    }

    @Test
    public void tappingTheGiftClaimsIt() {
        MainActivity main = startMain();
        // Precondition: the run starts with the gift unclaimed. Otherwise the later true check
        // would prove nothing.
        assertFalse(DailyConfig.isDailyClaimed());
        FlyMessageHolder gift = giftCard(main);
        assertTrue("today's picture has loaded", awaitTrue(gift::isLoaded));

        gift.itemView.performClick();
        // Lets 1500 ms pass so the work posted by the click can run before the checks.
        settle(1500);

        assertTrue("the gift is claimed for today", DailyConfig.isDailyClaimed());
        assertFalse("the picture waits for the fly before opening", gift.updateVisibility());
    }
}
