/*
 * Robolectric tests of the Explore tab, the daily feed inside MainActivity. The feed's rows are
 * compared by adapter view type, which here are layout ids, against SECTIONS, with footer rows
 * left out. The cases cover the first load, scrolling to the end to ask for a next page, the
 * fragment's view being made again while a preload runs, and taps that open detail pages and close
 * them with their back button.
 */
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

import com.minovex.business.daily.jgs.DailyJigsawActivity;
import com.minovex.business.daily.vmutitype.DailyPreloadHelper;
import com.minovex.business.daily.vmutitype.artist.detail.ArtistDetailActivity;
import com.minovex.business.daily.vmutitype.gallery.PaintPackActivity;
import com.minovex.business.daily.vmutitype.pack.DailySecondaryActivity;
import com.minovex.business.main.MainActivity;
import com.paintitfunny.colorbynumber.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The daily tab lists the server's special topics as sections. */
@RunWith(RobolectricTestRunner.class)
public class DailyHomeJobTest {

    @Test
    public void dailyTabShowsSections() {
        MainActivity main = startMain();
        // Index 1 is the daily tab.
        main.selectTabWithScroll(1, false);
        DailyHomeFragment daily = await(() -> findFragment(main, DailyHomeFragment.class));
        assertNotNull(daily);
        // Returns null while the fragment has no view yet, as the lookup does when no list
        // matches.
        RecyclerView list = await(() -> daily.getView() == null ? null : findView(daily.getView(), RecyclerView.class,
                r -> r.getAdapter() != null && r.getAdapter().getItemCount() >= 4));
        assertNotNull("the sections are listed", list);
    }

    /** Scrolling to the end asks for the next page, which the server has empty: no section twice. */
    @Test
    public void eachSectionIsListedOnce() {
        RecyclerView list = openExplore(startMain());
        // Reaching the last row asks for the next page; SECTIONS must still match, so rows listed
        // twice would fail the check.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle(3000);
        assertEquals(SECTIONS, sections(list));
    }

    /** The tab's view made again while the feed loads lists the feed once, when it arrives. */
    @Test
    public void viewMadeAgainWhileLoadingListsEachSectionOnce() {
        MainActivity main = startMain();
        preloadExplore();
        main.selectTabWithScroll(1, false);
        DailyHomeFragment daily = await(() -> findFragment(main, DailyHomeFragment.class));
        // Waits for the first preload to end, then starts another so a load is in flight while the
        // view is taken down and made again.
        assertTrue(awaitTrue(() -> !DailyPreloadHelper.INSTANCE.isLoading()));
        DailyPreloadHelper.INSTANCE.preloadData();
        // Detach and attach with commitNow destroy and recreate the fragment's view at once,
        // before the new load ends.
        main.getSupportFragmentManager().beginTransaction().detach(daily).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(daily).commitNow();
        RecyclerView list = await(() -> daily.getView() == null ? null : findView(daily.getView(), RecyclerView.class,
                r -> r.getAdapter() != null && r.getAdapter().getItemCount() >= 6));
        settle(1000);
        assertEquals(SECTIONS, sections(list));
    }

    /**
     * Six rows in order; cover appears twice, so comparing lists catches both reordering and
     * duplicates.
     */
    private static final java.util.List<Integer> SECTIONS = java.util.Arrays.asList(R.layout.daily_item_list_head,
            R.layout.daily_item_list_cover, R.layout.daily_item_list_artist, R.layout.daily_item_list_jigsaw,
            R.layout.daily_item_list_cover, R.layout.daily_item_list_paint);

    private static java.util.List<Integer> sections(RecyclerView list) {
        java.util.List<Integer> sections = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Footer rows are skipped so a loading footer does not change the comparison.
            if (list.getAdapter().getItemViewType(i) != R.layout.item_footer) {
                sections.add(list.getAdapter().getItemViewType(i));
            }
        }
        return sections;
    }

    /**
     * A player's taps through the window: Explore opens at its top; the Packs row's See all, a
     * pack, an artist and a jigsaw piece each open their page, and that page's back closes it.
     */
    @Test
    public void exploreTapsOpenPagesAndBackClosesThem() {
        MainActivity main = startMain();
        preloadExplore();
        // The tab layout's first child holds the tab views; child 1 is the Explore tab.
        tap(main, ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(1));
        // a device draws a frame each vsync, which moves the pager to the tapped page; here
        // nothing is drawn unless asked
        View pager = main.findViewById(R.id.viewPager);
        // The frames are drawn here, as the comment above explains.
        drawFrames(main);
        // A scroll of one pager width means the second page is shown.
        assertEquals(pager.getWidth(), pager.getScrollX());
        DailyHomeFragment daily = await(() -> findFragment(main, DailyHomeFragment.class));
        RecyclerView list = await(() -> daily.getView() == null ? null : findView(daily.getView(), RecyclerView.class,
                r -> r.getAdapter() != null && r.getAdapter().getItemCount() >= 6));
        settle(1000);
        // A vertical offset of 0 means the list is at its top.
        assertEquals("Explore opens at its top", 0, list.computeVerticalScrollOffset());
        // Rows follow SECTIONS: 1 is the cover row with See all and a pack cover, 2 the artist
        // row, 3 the jigsaw row.
        openAndGoBack(main, list, 1, R.id.btnMore, PaintPackActivity.class);
        openAndGoBack(main, list, 1, R.id.ivCover, DailySecondaryActivity.class);
        openAndGoBack(main, list, 2, R.id.cardView, ArtistDetailActivity.class);
        openAndGoBack(main, list, 3, R.id.item_0, DailyJigsawActivity.class);
    }

    private static void openAndGoBack(MainActivity main, RecyclerView list, int row, int control, Class<? extends Activity> page) {
        // Scrolls and settles so the row is laid out and findViewByPosition can return it.
        list.scrollToPosition(row);
        settle(500);
        tap(main, await(() -> findView(list.getLayoutManager().findViewByPosition(row), View.class,
                v -> v.getId() == control && v.isShown())));
        Intent open = await(() -> nextStarted(RuntimeEnvironment.getApplication(), page));
        assertNotNull(page.getSimpleName() + " opens", open);
        Activity opened = Robolectric.buildActivity(page, open).setup().get();
        View back = await(() -> findView(opened.getWindow().getDecorView(), View.class,
                v -> v.getId() == R.id.back_btn && v.isShown()));
        tap(opened, back);
        // The back tap must make the opened page finish.
        assertTrue(page.getSimpleName() + " closes by its back", opened.isFinishing());
    }
}
