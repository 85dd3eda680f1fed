/*
 * Robolectric journeys through the daily jigsaw screens. Robolectric records started activities
 * instead of launching them, so each test takes the next intent a page started and builds that
 * page itself from it, chaining Explore, the jigsaw page, colouring, finish and the unfinished
 * list. The tests check that a sync broadcast does not add rows to the pack list, that a piece
 * opens for colouring, and a full run of four pieces to the whole picture.
 */
package com.minovex.business.daily.jgs;

import static com.minovex.business.ScreenTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.color.draw.FinishColoringActivity;
import com.minovex.business.main.MainActivity;
import com.paintitfunny.colorbynumber.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The jigsaw topic page shows its pack of four pieces, once again after a finished sync. */
@RunWith(RobolectricTestRunner.class)
public class DailyJigsawJobTest {

    @Test
    public void jigsawPageShowsPack() {
        prepare();
        // The page gets the topic and pack ids, position 0, an empty name, and is not opened from
        // a link.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyJigsawActivity.class)
                .putExtra("topic", "topic_jigsaw").putExtra("pack", "jig1").putExtra("posi", 0)
                .putExtra("name", "").putExtra("fromLink", false);
        DailyJigsawActivity jigsaw = Robolectric.buildActivity(DailyJigsawActivity.class, intent).setup().get();
        // Waits for a list whose adapter holds at least one row.
        RecyclerView rows = await(() -> findView(jigsaw.getWindow().getDecorView(), RecyclerView.class,
                r -> r.getAdapter() != null && r.getAdapter().getItemCount() >= 1));
        assertNotNull("the pack rows are listed", rows);
        settle(500);
        // The count after settling is the baseline; if the reload after the broadcast added its
        // rows to the old ones, the count would grow and the assertion would fail.
        int listed = rows.getAdapter().getItemCount();
        LocalBroadcastManager.getInstance(jigsaw).sendBroadcast(new Intent("action_cloud_user_sync_done"));
        settle(1000);
        assertEquals("a finished sync lists the rows again, once", listed, rows.getAdapter().getItemCount());
    }

    @Test
    public void jigsawPieceFromExploreOpensForColouring() {
        RecyclerView list = openExplore(startMain());
        // Position 4 of Explore is where these tests expect the jigsaw row; its shown card_rect is
        // tapped.
        list.scrollToPosition(4);
        View row = await(() -> findView(list, View.class, v -> v.getId() == R.id.card_rect && v.isShown()));
        row.performClick();
        // The tap only records the intent; the jigsaw page is then built from it.
        Intent open = await(() -> nextStarted(RuntimeEnvironment.getApplication(), DailyJigsawActivity.class));
        DailyJigsawActivity jigsaw = Robolectric.buildActivity(DailyJigsawActivity.class, open).setup().get();
        View piece = await(() -> findView(jigsaw.getWindow().getDecorView(), View.class,
                v -> v.getId() == R.id.item_1 && v.isShown()));
        piece.performClick();
        Intent colour = await(() -> nextStarted(RuntimeEnvironment.getApplication(), ColorDrawActivity.class));
        assertNotNull("the piece opens for colouring", colour);
        // The colouring intent must carry from_type 8.
        assertEquals(8, colour.getIntExtra("from_type", 0));
        openColouring(colour);
    }

    /**
     * From the Explore tab a user colours the pack's four pieces; each finish page's
     * continue shows the unfinished pieces, the last one closes that list, and the finished row
     * opens the whole picture.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void userColoursFourPiecesToFinalPicture() throws Exception {
        RecyclerView list = openExplore(startMain());
        list.scrollToPosition(4);
        await(() -> findView(list, View.class, v -> v.getId() == R.id.card_rect && v.isShown())).performClick();
        Intent open = await(() -> nextStarted(RuntimeEnvironment.getApplication(), DailyJigsawActivity.class));
        DailyJigsawActivity jigsaw = Robolectric.buildActivity(DailyJigsawActivity.class, open).setup().get();
        // item_0 is tapped first; each later piece is started from the unfinished list.
        tap(jigsaw, await(() -> findView(jigsaw.getWindow().getDecorView(), View.class,
                v -> v.getId() == R.id.item_0 && v.isShown())));
        // Each round takes the colouring intent started by the previous step, colours the piece,
        // opens its finish page and taps continue.
        for (int piece = 1; piece <= 4; piece++) {
            Intent colour = await(() -> nextStarted(RuntimeEnvironment.getApplication(), ColorDrawActivity.class));
            assertNotNull("piece " + piece + " opens for colouring", colour);
            ColorDrawActivity draw = Robolectric.buildActivity(ColorDrawActivity.class, colour).setup().get();
            // The test expects these taps to finish the piece and start the finish page.
            colourByTaps(draw, null);
            Intent finish = await(() -> nextStarted(RuntimeEnvironment.getApplication(), FinishColoringActivity.class));
            assertNotNull("piece " + piece + " is coloured", finish);
            FinishColoringActivity finishPage = Robolectric.buildActivity(FinishColoringActivity.class, finish).setup().get();
            View next = finishPage.findViewById(R.id.tvContinue);
            awaitTrue(next::isShown);
            tap(finishPage, next);
            Intent left = await(() -> nextStarted(RuntimeEnvironment.getApplication(), JigsawUnfinishedActivity.class));
            assertNotNull("continue shows the unfinished pieces", left);
            JigsawUnfinishedActivity unfinished = Robolectric.buildActivity(JigsawUnfinishedActivity.class, left).setup().get();
            // For pieces 1 to 3 the list stays open and shows progress such as "2/4"; after the
            // fourth it finishes itself during setup.
            assertEquals("the list closes once all are done", piece == 4, unfinished.isFinishing());
            if (piece < 4) {
                String done = ((TextView) unfinished.findViewById(R.id.progressText)).getText().toString();
                assertTrue(done, done.contains(piece + "/4"));
                // Tapping selectedView starts the next piece's colouring, which the next round
                // picks up.
                tap(unfinished, unfinished.findViewById(R.id.selectedView));
            }
        }
        // Back on the jigsaw page built before the loop, its card_rect is now the finished row.
        tap(jigsaw, await(() -> findView(jigsaw.getWindow().getDecorView(), View.class,
                v -> v.getId() == R.id.card_rect && v.isShown())));
        Intent whole = await(() -> nextStarted(RuntimeEnvironment.getApplication(), JigsawFinalActivity.class));
        assertNotNull("the finished row opens the whole picture", whole);
        JigsawFinalActivity finalPage = Robolectric.buildActivity(JigsawFinalActivity.class, whole).setup().get();
        View progress = finalPage.findViewById(R.id.progress_image);
        // progress_image becoming GONE is taken as the sign that the picture was put together.
        assertTrue("the picture is put together", awaitTrue(() -> progress.getVisibility() == View.GONE));
    }
}
