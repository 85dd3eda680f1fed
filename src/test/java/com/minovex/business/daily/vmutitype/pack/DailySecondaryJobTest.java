/*
 * Opens DailySecondaryActivity with an intent that carries a topic id, a page id and a from-link
 * flag, and checks the pack page against the test server. A known pack lists a header plus
 * pictures, and a tapped picture starts ColorDrawActivity. A link to an unknown pack finishes the
 * screen with result code 3. intent() calls prepare() before building the intent, so every launch
 * starts from the shared prepared state.
 */
package com.minovex.business.daily.vmutitype.pack;

import static com.minovex.business.ScreenTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.main.MainActivity;
import com.paintitfunny.colorbynumber.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A pack page lists its pictures; a link to a pack the server lacks answers result 3. */
@RunWith(RobolectricTestRunner.class)
public class DailySecondaryJobTest {

    private static Intent intent(String id, String pageId, boolean fromLink) {
        prepare();
        return new Intent(RuntimeEnvironment.getApplication(), DailySecondaryActivity.class)
                .putExtra("id", id).putExtra("page_id", pageId).putExtra("from_link", fromLink);
    }

    @Test
    public void packShowsHeaderAndPictures() {
        DailySecondaryActivity pack = Robolectric.buildActivity(DailySecondaryActivity.class,
                intent("topic_groups", "pack1", false)).setup().get();
        // At least two items means the header plus at least one picture. The await retries until
        // the asynchronous load fills the adapter.
        RecyclerView grid = await(() -> findView(pack.getWindow().getDecorView(), RecyclerView.class,
                r -> r.getAdapter() != null && r.getAdapter().getItemCount() >= 2));
        assertNotNull("header and pictures are listed", grid);
        assertFalse(pack.isFinishing());
    }

    @Test
    public void packPictureFromExploreOpensForColouring() {
        // Reaches the pack from the Explore entry, as a player would. The activity is then built
        // from the intent that MainActivity actually started, so its extras are the real ones.
        assertTrue(tapInExplore(startMain(), "Shapes pack"));
        Intent open = await(() -> nextStarted(RuntimeEnvironment.getApplication(), DailySecondaryActivity.class));
        DailySecondaryActivity pack = Robolectric.buildActivity(DailySecondaryActivity.class, open).setup().get();
        RecyclerView grid = await(() -> findView(pack.getWindow().getDecorView(), RecyclerView.class,
                r -> r.getAdapter() != null && r.getAdapter().getItemCount() >= 2));
        // Position 1 is the first picture, because the header sits at position 0.
        tapPicture(grid, 1);
        Intent colour = await(() -> nextStarted(RuntimeEnvironment.getApplication(), ColorDrawActivity.class));
        assertNotNull("the picture opens for colouring", colour);
        // Launches the colouring screen from that intent to check that it opens with it.
        openColouring(colour);
    }

    @Test
    public void linkToMissingPackGivesResult3() {
        DailySecondaryActivity pack = Robolectric.buildActivity(DailySecondaryActivity.class,
                intent("topic_groups", "missing", true)).setup().get();
        // from_link is true and the page id "missing" is one the server lacks, so the activity
        // finishes on its own.
        assertTrue("the screen closes", awaitTrue(pack::isFinishing));
        // The result code read from the shadow is what a caller receives for a missing linked
        // pack.
        assertEquals(3, shadowOf(pack).getResultCode());
    }
}
