/*
 * Tests the category picture grid (LibraryGalleryFragment) in two situations: a category the
 * server has no picture list for, and a device with no network whose pictures come from the local
 * database. The failure test builds the fragment by hand from a "data" category and an "index"
 * argument and tells it it is the current page with onChanged(true). The offline tests first seed
 * the database and cut the network through storeOfflinePictures, then start MainActivity so that
 * its first tab reads those rows. layoutAndScroll gives the grid a fixed size so RecyclerView lays
 * out and binds rows, and scrolling to the last position asks for further pages.
 */
package com.minovex.business.library.gallery;

import static com.minovex.business.ScreenTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.business.main.MainActivity;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.db.entities.ImgCategoryRef;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.repository.DataRepository;
import com.minovex.server.StubGameServer;
import com.paintitfunny.colorbynumber.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Error path: a category page whose picture list the server does not have (404) leaves the
 * grid empty and shows the page's retry view instead of the loading spinner. Offline paging.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryGalleryJobTest {

    @Test
    public void failedPictureListShowsEmptyState() {
        // Starting the main screen first gives a host activity and its fragment manager; the
        // gallery is then added straight to android.R.id.content, outside the library's pager.
        MainActivity main = startMain();
        // The id "missing" names a category StubGameServer has no picture list for, so this page's
        // load fails.
        CategoryEntity category = new CategoryEntity();
        category.setId("missing");
        category.setKey("missing");
        category.setName("Missing");
        Bundle args = new Bundle();
        args.putParcelable("data", category);
        args.putInt("index", 0);
        LibraryGalleryFragment gallery = new LibraryGalleryFragment();
        gallery.setArguments(args);
        // added as LibraryFragment's pager adds a page, then made the primary page
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, gallery).commitNow();
        // The same call the pager makes when a page becomes the selected one; the waits below only
        // start after it.
        gallery.onChanged(true);

        ViewGroup container = gallery.getView().findViewById(R.id.recyclerContainer);
        // The failure is reported asynchronously, so awaitTrue polls until the retry button has
        // been inflated into the container.
        assertTrue("the retry view appears", awaitTrue(() -> container.findViewById(R.id.btn_try_again) != null));
        String emptyText = main.getString(R.string.screens_gallery_empty);
        // The "empty" text must not be there: a failed load is shown differently from a category
        // that loaded with no pictures. findView returns null when no TextView matches.
        assertNull(findView(container, TextView.class, t -> emptyText.contentEquals(t.getText())));
        RecyclerView grid = gallery.getView().findViewById(R.id.recyclerView);
        assertEquals(0, grid.getAdapter().getItemCount());
        // After the failure the spinner is hidden, not left running under the retry view.
        assertEquals(View.GONE, gallery.getView().findViewById(R.id.progressBar).getVisibility());
    }

    /** 45 pictures of the first category, in the database only, with the device offline. */
    private static List<ImgEntity> storeOfflinePictures() throws InterruptedException {
        List<ImgEntity> imgs = new ArrayList<>();
        List<ImgCategoryRef> refs = new ArrayList<>();
        // The ids run m01 to m45; Locale.US keeps the digits ASCII whatever the default locale is.
        // All rows share one png URL, so only the ids tell the pictures apart.
        for (int i = 1; i <= 45; i++) {
            ImgEntity img = new ImgEntity();
            img.setId(String.format(Locale.US, "m%02d", i));
            img.setPng(StubGameServer.url() + "/img/p001.png");
            imgs.add(img);
            ImgCategoryRef ref = new ImgCategoryRef();
            ref.setImgId(img.getId());
            // Every picture is tied to "animals", the first tab's category, which is the page the
            // offline tests find first.
            ref.setCategoryId("animals");
            refs.add(ref);
        }
        // The inserts run on a separate thread, and join blocks until both are written, so the
        // rows exist before the main screen is started.
        Thread t = new Thread(() -> {
            DataRepository.getInstance().getDatabase().imgDao().insertAll(imgs);
            DataRepository.getInstance().getDatabase().categoryDao().insertRefs(refs);
        });
        t.start();
        t.join();
        Application app = prepare();
        // A null active network makes ConnectivityManager report no connection, which sends the
        // gallery to the database instead of the server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        return imgs;
    }

    /**
     * Offline, a category's pictures come from the database page by page; scrolling to the
     * end shows each of its 45 pictures once.
     */
    @Test
    public void offlinePagingShowsEachPictureOnce() throws Exception {
        List<ImgEntity> imgs = storeOfflinePictures();
        MainActivity main = startMain();
        LibraryGalleryFragment gallery = await(() -> findFragment(main, LibraryGalleryFragment.class));
        RecyclerView grid = gallery.getView().findViewById(R.id.recyclerView);
        // Waits for the first page of database rows to be bound.
        assertTrue(awaitTrue(() -> grid.getAdapter().getItemCount() > 0));
        // Each pass scrolls to whatever is last at that moment, so a page appended by one pass is
        // reached by the next; the test relies on three passes reaching all 45 rows.
        for (int k = 0; k < 3; k++) {
            layoutAndScroll(grid, grid.getAdapter().getItemCount() - 1);
        }
        Set<String> ids = new HashSet<>();
        // Set.add returns false for an id already seen, so a picture bound from two overlapping
        // pages fails here with its id in the message.
        for (GalleryItem item : gallery.adapter.getItems()) {
            assertTrue("no picture twice: " + item.entity.getId(), ids.add(item.entity.getId()));
        }
        // Together with the loop above, each of the 45 stored pictures must appear exactly once.
        for (ImgEntity img : imgs) {
            assertTrue(img.getId(), ids.contains(img.getId()));
        }
    }

    private static void layoutAndScroll(RecyclerView grid, int position) {
        // An explicit 1080 x 1920 measure and layout gives the grid a size, so it creates child
        // rows and scrollToPosition has something to work with; settle then runs the work that the
        // scroll queued.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.scrollToPosition(position);
        settle(500);
    }

    /**
     * The moving pictures in the grid stop while the screen is away and move again on return,
     * also in cells taken again from the pool after scrolling away and back.
     */
    @Test
    public void gridAnimationStopsWhileTheScreenIsAwayAndMovesOnReturn() throws Exception {
        storeOfflinePictures();
        ActivityController<MainActivity> controller = startMainController();
        LibraryGalleryFragment gallery = await(() -> findFragment(controller.get(), LibraryGalleryFragment.class));
        RecyclerView grid = gallery.getView().findViewById(R.id.recyclerView);
        // At least one cell must be bound before the animations can be attached to cells.
        assertTrue(awaitTrue(() -> grid.getChildCount() > 0));
        settle(1000);
        // Scrolling to the end and back to 0 sends the first cells through the recycled pool, so
        // the cells now on screen are reused ones.
        layoutAndScroll(grid, grid.getAdapter().getItemCount() - 1);
        layoutAndScroll(grid, 0);
        // Each visible cell gets its own two-frame animation (red then blue, 100 ms each), started
        // and kept in gifs so its running state can be read after pause and resume.
        List<AnimationDrawable> gifs = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            AnimationDrawable gif = new AnimationDrawable();
            gif.addFrame(new ColorDrawable(Color.RED), 100);
            gif.addFrame(new ColorDrawable(Color.BLUE), 100);
            ((LibraryGalleryHolder) grid.getChildViewHolder(grid.getChildAt(i))).imageView.setImageDrawable(gif);
            gif.start();
            gifs.add(gif);
        }

        // Pause alone, without stop, must halt every animation.
        controller.pause();
        for (AnimationDrawable gif : gifs) {
            assertFalse("stopped while away", gif.isRunning());
        }
        // Resume must restart the same drawable objects that pause stopped.
        controller.resume();
        for (AnimationDrawable gif : gifs) {
            assertTrue("moving again", gif.isRunning());
        }
    }
}
