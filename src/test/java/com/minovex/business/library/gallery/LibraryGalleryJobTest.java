package com.minovex.business.library.gallery;

import static com.minovex.business.ScreenTestSupport.*;
import static org.junit.Assert.*;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.business.main.MainActivity;
import com.minovex.data.db.entities.CategoryEntity;
import com.paintitfunny.colorbynumber.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J12 error path: a category page whose picture list the server does not have (404) leaves the
 * grid empty and shows the page's retry view instead of the loading spinner.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryGalleryJobTest {

    @Test
    public void failedPictureListShowsEmptyState() {
        MainActivity main = startMain();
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
        gallery.onChanged(true);

        ViewGroup container = gallery.getView().findViewById(R.id.recyclerContainer);
        assertTrue("the retry view appears", awaitTrue(() -> container.findViewById(R.id.btn_try_again) != null));
        String emptyText = main.getString(R.string.screens_gallery_empty);
        assertNull(findView(container, TextView.class, t -> emptyText.contentEquals(t.getText())));
        RecyclerView grid = gallery.getView().findViewById(R.id.recyclerView);
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, gallery.getView().findViewById(R.id.progressBar).getVisibility());
    }
}
