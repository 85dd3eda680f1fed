package com.minovex.business.daily.vmutitype.home;

import static com.minovex.business.ScreenTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.business.main.MainActivity;
import com.paintitfunny.colorbynumber.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J17: the daily tab lists the server's special topics as sections. */
@RunWith(RobolectricTestRunner.class)
public class DailyHomeJobTest {

    @Test
    public void dailyTabShowsSections() {
        MainActivity main = startMain();
        main.selectTabWithScroll(1, false);
        DailyHomeFragment daily = await(() -> findFragment(main, DailyHomeFragment.class));
        assertNotNull(daily);
        RecyclerView list = await(() -> daily.getView() == null ? null : findView(daily.getView(), RecyclerView.class,
                r -> r.getAdapter() != null && r.getAdapter().getItemCount() >= 4));
        assertNotNull("the sections are listed", list);
    }

    /** Scrolling to the end asks for the next page, which the server has empty: no section twice. */
    @Test
    public void eachSectionIsListedOnce() {
        RecyclerView list = openExplore(startMain());
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle(3000);
        java.util.List<Integer> sections = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) != R.layout.item_footer) {
                sections.add(list.getAdapter().getItemViewType(i));
            }
        }
        assertEquals(java.util.Arrays.asList(R.layout.daily_item_list_head, R.layout.daily_item_list_cover,
                R.layout.daily_item_list_artist, R.layout.daily_item_list_jigsaw, R.layout.daily_item_list_cover,
                R.layout.daily_item_list_paint), sections);
    }
}
