package com.minovex.business.library;

import static com.minovex.business.ScreenTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.minovex.abtest.ABTestManager;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.daily.jgs.DailyJigsawActivity;
import com.minovex.business.freeHint.FreeHintDispatcher;
import com.minovex.business.library.gallery.LibraryGalleryFragment;
import com.minovex.business.main.MainActivity;
import com.minovex.data.userdate.UserDateManager;
import com.minovex.ui.dialog.flexiable.FlexibleDialog;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.paintitfunny.colorbynumber.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

    /**
     * The banner's pager once it shows the gift banner, the server's banner and, in the
     * "getdailyhints" arms "b" and "c", the daily-hints banner.
     */
    private static ViewPager bannerPages(LibraryFragment library) {
        View banner = library.getView().findViewById(R.id.banner);
        return await(() -> findView(banner, ViewPager.class, p -> p.getAdapter() != null
                && p.getAdapter().getCount() == 2 + (hintsBanner() ? 1 : 0)));
    }

    private static boolean hintsBanner() {
        String arm = ABTestManager.getInstance().getString("getdailyhints", "a");
        return "b".equals(arm) || "c".equals(arm);
    }

    /**
     * The server's three categories become tabs with the bonus tab after them, and the
     * server's banner shows after the gift banner.
     */
    @Test
    public void categoriesBecomeTabsAndBannersShow() {
        LibraryFragment library = library(startMain());
        ViewPager pager = library.getView().findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Animals", pager.getAdapter().getPageTitle(0));
        assertEquals("Shapes", pager.getAdapter().getPageTitle(1));
        assertEquals("Patterns", pager.getAdapter().getPageTitle(2));
        assertEquals(library.getString(R.string.pbn_title_cate_bonus), pager.getAdapter().getPageTitle(3));
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, library.getView().findViewById(R.id.progressBar).getVisibility());
        assertNotNull("the gift and the server's banner are shown", bannerPages(library));
    }

    /**
     * The server's popup for the first launch shows once on Library; its tap follows its
     * category link, and Library opened again does not show it again.
     */
    @Test
    public void serverPopupShowsOnceAndOpensItsCategory() {
        prepare();
        // the launch the splash records
        UserDateManager.recordLaunch();
        MainActivity main = startMain();
        LibraryFragment library = library(main);
        FlexibleDialog popup = await(() -> (FlexibleDialog) main.getSupportFragmentManager().findFragmentByTag("flexible_dlg"));
        assertNotNull("the popup shows while Library is open", popup);
        assertTrue(awaitTrue(() -> popup.getView() != null));
        popup.getView().findViewById(R.id.img).performClick();
        settle(300);
        ViewPager pager = library.getView().findViewById(R.id.viewPager);
        assertEquals("the popup's link opens Shapes", 1, pager.getCurrentItem());

        MainActivity again = startMain();
        library(again);
        settle(2000);
        assertNull("shown once", again.getSupportFragmentManager().findFragmentByTag("flexible_dlg"));
    }

    /**
     * The first category's grid fills from the server; a tap reaches the colouring screen
     * (not the bottom bar); the grid lets go of its pictures and the library of its hint listener
     * when the main screen is destroyed.
     */
    @Test
    public void galleryShowsPicturesAndTapOpensColouring() {
        int hintListeners = FreeHintDispatcher.getInstance().getListeners().size();
        ActivityController<MainActivity> controller = startMainController();
        MainActivity main = controller.get();
        library(main);
        LibraryGalleryFragment gallery = await(() -> findFragment(main, LibraryGalleryFragment.class));
        assertNotNull(gallery);
        RecyclerView grid = gallery.getView().findViewById(R.id.recyclerView);
        assertTrue("pictures are listed", awaitTrue(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0));
        settle(300);
        tap(main, grid.getChildAt(0));
        Application app = RuntimeEnvironment.getApplication();
        Intent open = await(() -> nextStarted(app, ColorDrawActivity.class));
        assertNotNull("the picture opens for colouring", open);
        assertEquals("the tab stays", 0, main.onLaunched());
        controller.pause().stop().destroy();
        assertEquals("the hint listener goes with the view", hintListeners,
                FreeHintDispatcher.getInstance().getListeners().size());
    }

    /**
     * A category left for a tab two away (its page's view is destroyed) shows its pictures
     * again when the player comes back to it.
     */
    @Test
    public void categoryShowsPicturesOnReturn() {
        MainActivity main = startMain();
        LibraryFragment library = library(main);
        SmartTabLayout tabs = library.getView().findViewById(R.id.tableLayout);
        ViewPager pager = library.getView().findViewById(R.id.viewPager);
        for (int tab : new int[] {2, 0}) {
            settle(300);
            tap(main, tabs.getTabAt(tab));
            assertTrue(awaitTrue(() -> pager.getCurrentItem() == tab));
            drawFrames(main);
        }
        LibraryGalleryFragment animals = (LibraryGalleryFragment) ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(0);
        RecyclerView grid = animals.getView().findViewById(R.id.recyclerView);
        assertTrue("Animals shows its pictures again", awaitTrue(() -> grid.getAdapter().getItemCount() > 0));
    }

    /**
     * The pbn:// links and the server's banner switch the category tab, and daily links are routed
     * by type.
     */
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

        pager.setCurrentItem(0);
        ViewPager banner = bannerPages(library);
        banner.setCurrentItem(1, false);
        settle(200);
        banner.getChildAt(1).performClick();
        settle(200);
        assertEquals("the server banner's link opens Shapes", 1, pager.getCurrentItem());

        library.onConfirm("pbn://daily?type=Jigsaw&themeid=topic_jigsaw&packid=jig1");
        Intent jigsaw = nextStarted(RuntimeEnvironment.getApplication(), DailyJigsawActivity.class);
        assertNotNull(jigsaw);
        assertEquals("topic_jigsaw", jigsaw.getStringExtra("topic"));
        assertTrue(jigsaw.getBooleanExtra("fromLink", false));
    }
}
