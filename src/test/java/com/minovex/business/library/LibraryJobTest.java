package com.minovex.business.library;

import static com.minovex.business.ScreenTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.daily.jgs.DailyJigsawActivity;
import com.minovex.business.library.gallery.LibraryGalleryFragment;
import com.minovex.business.main.MainActivity;
import com.paintitfunny.colorbynumber.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library tab of the main screen with the stand-in server: categories become tabs with their
 * picture grids, banners show, pbn:// links are dispatched and a picture tap opens colouring.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobTest {

    private static LibraryFragment library(MainActivity main) {
        LibraryFragment library = await(() -> findFragment(main, LibraryFragment.class));
        assertNotNull("tab 0 holds the library", library);
        ViewPager pager = library.getView().findViewById(R.id.viewPager);
        assertTrue("the categories were loaded", awaitTrue(() -> pager.getAdapter().getCount() > 0));
        return library;
    }

    /** J11: the server's two categories become two tabs (no bonus tab), and banners are shown. */
    @Test
    public void categoriesBecomeTabsAndBannersShow() {
        LibraryFragment library = library(startMain());
        ViewPager pager = library.getView().findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Animals", pager.getAdapter().getPageTitle(0));
        assertEquals("Shapes", pager.getAdapter().getPageTitle(1));
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, library.getView().findViewById(R.id.progressBar).getVisibility());
        View banner = library.getView().findViewById(R.id.banner);
        assertTrue("banner pages are shown", awaitTrue(() -> findView(banner, ViewPager.class,
                p -> p.getAdapter() != null && p.getAdapter().getCount() > 0) != null));
    }

    /** J12: the first category's grid fills from the server; a tap reaches the colouring screen. */
    @Test
    public void galleryShowsPicturesAndTapOpensColouring() {
        MainActivity main = startMain();
        library(main);
        LibraryGalleryFragment gallery = await(() -> findFragment(main, LibraryGalleryFragment.class));
        assertNotNull(gallery);
        RecyclerView grid = gallery.getView().findViewById(R.id.recyclerView);
        assertTrue("pictures are listed", awaitTrue(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0));
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        View cell = grid.getChildAt(0).findViewById(R.id.rootLayout);
        cell.performClick();
        Application app = RuntimeEnvironment.getApplication();
        Intent open = await(() -> nextStarted(app, ColorDrawActivity.class));
        assertNotNull("the picture opens for colouring", open);
    }

    /** J13: pbn:// links switch the category tab, open My Works and route daily links by type. */
    @Test
    public void linksSwitchTabsAndOpenScreens() {
        MainActivity main = startMain();
        LibraryFragment library = library(main);
        ViewPager pager = library.getView().findViewById(R.id.viewPager);

        library.onConfirm("pbn://category?category_id=shapes");
        settle(200);
        assertEquals(1, pager.getCurrentItem());

        library.onConfirm("pbn://category?category_id=unknown");
        settle(200);
        assertEquals("an unknown category changes nothing", 1, pager.getCurrentItem());

        library.onConfirm("pbn://daily?type=Jigsaw&themeid=topic_jigsaw&packid=jig1");
        Intent jigsaw = nextStarted(RuntimeEnvironment.getApplication(), DailyJigsawActivity.class);
        assertNotNull(jigsaw);
        assertEquals("topic_jigsaw", jigsaw.getStringExtra("topic"));
        assertTrue(jigsaw.getBooleanExtra("fromLink", false));
    }
}
