/*
 * Writes saved state directly and then starts the main screen to see how LibraryFragment reacts.
 * That state is a thumbnail file, a MyWorkEntity row, picture and progress rows, and the
 * "last_img_draw_change_id" preference. The continue-popup tests reach the ContinueDrawController
 * and its popup through LibraryFragment's private selfWorksHelper field, read by reflection. The
 * preference is consumed at startup whether or not a work exists for it. The jigsaw test saves its
 * piece while Explore is showing and expects the popup only after returning to Library.
 */
package com.minovex.business.library;

import static com.minovex.business.ScreenTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.main.MainActivity;
import com.minovex.data.repository.CategoryRepository;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.db.entities.ProgressEntity;
import com.minovex.data.local.LocalDataManager;
import com.minovex.data.repository.DataRepository;
import com.minovex.library.base.Prefs;
import com.minovex.server.StubGameServer;
import com.paintitfunny.colorbynumber.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;

/**
 * When the last coloured picture is an unfinished saved work, the library offers to continue
 * it in a bottom popup with its thumbnail; a tap goes through the interstitial flow to colouring.
 * An opened jigsaw piece brings the jigsaw popup.
 */
@RunWith(RobolectricTestRunner.class)
public class ContinueDrawJobTest {

    /** A 1x1 PNG, the saved thumbnail of the work. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /**
     * Writes the decoded PNG as the work's thumbnail file, then inserts a MyWorkEntity of type 1
     * and state 1 stamped with the current time. Because of this order, the file already exists
     * when the row appears.
     */
    private static void saveUnfinishedWork(String id) throws Exception {
        try (FileOutputStream out = new FileOutputStream(ArtifactFiles.getThumbFile(id))) {
            out.write(Base64.decode(PNG, Base64.DEFAULT));
        }
        MyWorkEntity work = new MyWorkEntity();
        work.setId(id);
        work.setType(1);
        work.setState(1);
        work.setLastModified(System.currentTimeMillis());
        // Room refuses main-thread queries, so the row goes in from a background thread.
        Thread t = new Thread(() -> DataRepository.getInstance().getDatabase().myWorkDao().insert(work));
        t.start();
        // join makes the insert finish before the caller starts the main screen.
        t.join();
    }

    /**
     * Reads LibraryFragment's private selfWorksHelper by reflection. In the missing-work test it
     * stays null, meaning no controller was made.
     */
    private static ContinueDrawController controller(LibraryFragment library) throws Exception {
        Field f = LibraryFragment.class.getDeclaredField("selfWorksHelper");
        f.setAccessible(true);
        return (ContinueDrawController) f.get(library);
    }

    @Test
    public void unfinishedWorkOffersContinueAndOpensColouring() throws Exception {
        saveUnfinishedWork("w_unfinished");
        // The library looks this id up when it starts. It names the work saved just above.
        Prefs.putString("last_img_draw_change_id", "w_unfinished");
        MainActivity main = startMain();
        LibraryFragment library = await(() -> findFragment(main, LibraryFragment.class));
        assertNotNull(library);
        // The preference is already cleared as soon as the fragment exists, so a later start will
        // not offer the same work again.
        assertNull("the id is used once", Prefs.getString("last_img_draw_change_id", null));
        // Polls because the popup appears some time after the fragment. The checked reflection
        // exceptions are rethrown as AssertionError so the poll lambda can call controller().
        assertTrue("the continue popup shows", awaitTrue(() -> {
            try {
                ContinueDrawController c = controller(library);
                return c != null && c.popup != null && c.popup.isShowing();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric tracks the last popup window shown. Its content view is the tap target.
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        assertNotNull(window);
        window.getContentView().performClick();
        Intent open = await(() -> nextStarted(app, ColorDrawActivity.class));
        assertNotNull("continue opens the colouring screen", open);
        // The colouring intent carries the saved work's id, so continuing resumes that work and
        // not a new picture.
        assertEquals("w_unfinished", open.getStringExtra("id"));
        // The tap also dismisses the popup.
        assertFalse(controller(library).popup.isShowing());
    }

    @Test
    public void idOfNoSavedWorkShowsNoPopup() throws Exception {
        Prefs.putString("last_img_draw_change_id", "w_missing");
        MainActivity main = startMain();
        LibraryFragment library = await(() -> findFragment(main, LibraryFragment.class));
        assertNotNull(library);
        // Waits 1500 ms so a late popup would have had time to appear before the null checks.
        settle(1500);
        assertNull("the id is used once", Prefs.getString("last_img_draw_change_id", null));
        // No work is saved under "w_missing", so the controller field was never set.
        assertNull("no continue popup", controller(library));
    }

    /**
     * A jigsaw piece opened from Explore (recorded as the jigsaw screen records it) brings the
     * jigsaw popup when the player switches to the Library tab; its tap opens the jigsaws.
     */
    @Test
    public void openedJigsawPieceBringsTheJigsawPopup() throws Exception {
        MainActivity main = startMain();
        LibraryFragment library = await(() -> findFragment(main, LibraryFragment.class));
        assertNotNull(library);
        // Library listens for progress once its categories are loaded
        ViewPager categories = library.getView().findViewById(R.id.viewPager);
        assertTrue(awaitTrue(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 0));
        ImgEntity img = new ImgEntity();
        img.setId("p003");
        img.setPng(StubGameServer.url() + "/img/p003.png");
        ProgressEntity piece = new ProgressEntity();
        piece.setTime(System.currentTimeMillis());
        piece.setId("p003");
        // The piece's fields follow what the jigsaw screen saves for p003. Its id matches the
        // picture row inserted below.
        piece.setType(10);
        piece.setData("p003");
        ViewGroup tabRow = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabLayout)).getChildAt(0);
        // Switches to tab 1 (Explore) before anything is saved, so the save happens while Library
        // is not the visible tab.
        tap(main, tabRow.getChildAt(1));
        Thread t = new Thread(() -> DataRepository.getInstance().getDatabase().imgDao().insertAll(Collections.singletonList(img)));
        t.start();
        t.join();
        // blockingAwait waits until the progress row is written.
        DataRepository.getInstance().saveProgress(piece).blockingAwait();
        // as each screen does when it is created (BaseActivity.onCreate)
        LocalDataManager.getInstance().load();
        settle(1500);
        Application app = RuntimeEnvironment.getApplication();
        // Nothing shows while Explore is visible. The library keeps the popup until its own tab is
        // visible again.
        assertNull("no popup over Explore", shadowOf(app).getLatestPopupWindow());
        // Back to the Library tab, where the pending jigsaw popup may show.
        tap(main, tabRow.getChildAt(0));
        PopupWindow window = await(() -> {
            PopupWindow w = shadowOf(app).getLatestPopupWindow();
            return w != null && w.isShowing() ? w : null;
        });
        assertNotNull("the jigsaw popup shows", window);
        // the daily tab opens once a category is chosen (the stand-in flags its first one)
        assertNotNull(await(() -> CategoryRepository.getInstance().getSelectedCategory()));
        // The popup's tap moves the main pager to index 1, the daily tab that holds the jigsaws.
        window.getContentView().performClick();
        ViewPager tabs = main.findViewById(R.id.viewPager);
        assertTrue("its tap opens the jigsaws on the daily tab", awaitTrue(() -> tabs.getCurrentItem() == 1));
    }
}
