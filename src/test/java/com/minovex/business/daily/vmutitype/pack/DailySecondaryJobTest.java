/*
 * Robolectric tests of the pack page, DailySecondaryActivity. The page is started either from a
 * hand-built intent or from the intent recorded when Explore is tapped. The tests check that it
 * lists a header and pictures, that a finished work saved for a logged-in account moves its
 * artifact URL onto the matching picture, that a picture opens for colouring, and that a link to a
 * pack the server lacks closes the page with result 3.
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.main.MainActivity;
import com.minovex.common.adapter.BindingAdapter;
import com.minovex.common.image.ImageItem;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.repository.DataRepository;
import com.minovex.library.base.Prefs;
import com.minovex.server.StubGameServer;
import com.paintitfunny.colorbynumber.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A pack page lists its pictures and takes the account's works on login; a link to a pack the
 * server lacks answers result 3.
 */
@RunWith(RobolectricTestRunner.class)
public class DailySecondaryJobTest {

    /**
     * Calls prepare() before the page starts, then passes the topic id, the pack id and whether
     * the page came from a link.
     */
    private static Intent intent(String id, String pageId, boolean fromLink) {
        prepare();
        return new Intent(RuntimeEnvironment.getApplication(), DailySecondaryActivity.class)
                .putExtra("id", id).putExtra("page_id", pageId).putExtra("from_link", fromLink);
    }

    @Test
    public void packShowsHeaderAndPictures() {
        DailySecondaryActivity pack = Robolectric.buildActivity(DailySecondaryActivity.class,
                intent("topic_groups", "pack1", false)).setup().get();
        // At least 2 items: the header and a picture.
        RecyclerView grid = await(() -> findView(pack.getWindow().getDecorView(), RecyclerView.class,
                r -> r.getAdapter() != null && r.getAdapter().getItemCount() >= 2));
        assertNotNull("header and pictures are listed", grid);
        assertFalse(pack.isFinishing());
    }

    /** Once logged in, a picture the account has a finished work of opens with that work's artifact. */
    @Test
    public void loginBringsTheSavedArtifactToThePackPicture() throws Exception {
        DailySecondaryActivity pack = Robolectric.buildActivity(DailySecondaryActivity.class,
                intent("topic_groups", "pack1", false)).setup().get();
        RecyclerView grid = await(() -> findView(pack.getWindow().getDecorView(), RecyclerView.class,
                r -> r.getAdapter() != null && r.getAdapter().getItemCount() >= 2));
        ImageItem picture = null;
        // Takes the first picture item, passing over the header.
        for (BindingAdapter.AdapterItem item : ((BindingAdapter) grid.getAdapter()).getItems()) {
            if (item instanceof ImageItem) {
                picture = (ImageItem) item;
                break;
            }
        }
        MyWorkEntity work = new MyWorkEntity();
        work.setId(picture.data.id);
        work.setImgId(picture.data.id);
        work.setState(MyWorkEntity.STATE_FINISHED);
        // The artifact URL points at the stub server, so the assertion can tell it from the
        // picture's own URL.
        work.setArtifact(StubGameServer.url() + "/artifact/" + picture.data.id + ".png");
        // The DAO is called on its own thread and joined, so the row exists before the broadcast;
        // Room refuses main-thread queries by default.
        Thread save = new Thread(() -> DataRepository.getInstance().getDatabase().myWorkDao().insert(work));
        save.start();
        save.join();

        // sendBroadcastSync runs the receivers before it returns, so the page reads the user id
        // and the saved work while both exist; both are undone afterwards so later tests start
        // logged out and without the work.
        Prefs.putString("cloud_user_id", "u1");
        LocalBroadcastManager.getInstance(pack).sendBroadcastSync(new Intent("action_cloud_user_changed"));
        Prefs.putString("cloud_user_id", null);
        Thread undo = new Thread(() -> DataRepository.getInstance().getDatabase().myWorkDao().deleteById(work.getId()));
        undo.start();
        undo.join();
        // The page updates the picture item it already listed, so the reference taken before the
        // broadcast shows the new artifact.
        assertEquals(work.getArtifact(), picture.data.artifactUrl);
    }

    @Test
    public void packPictureFromExploreOpensForColouring() {
        // Taps the Explore entry titled "Shapes pack"; the helper returns true once it found and
        // tapped it.
        assertTrue(tapInExplore(startMain(), "Shapes pack"));
        Intent open = await(() -> nextStarted(RuntimeEnvironment.getApplication(), DailySecondaryActivity.class));
        DailySecondaryActivity pack = Robolectric.buildActivity(DailySecondaryActivity.class, open).setup().get();
        RecyclerView grid = await(() -> findView(pack.getWindow().getDecorView(), RecyclerView.class,
                r -> r.getAdapter() != null && r.getAdapter().getItemCount() >= 2));
        // Position 1 is the first picture, after the header at 0.
        tapPicture(grid, 1);
        Intent colour = await(() -> nextStarted(RuntimeEnvironment.getApplication(), ColorDrawActivity.class));
        assertNotNull("the picture opens for colouring", colour);
        openColouring(colour);
    }

    @Test
    public void linkToMissingPackGivesResult3() {
        DailySecondaryActivity pack = Robolectric.buildActivity(DailySecondaryActivity.class,
                intent("topic_groups", "missing", true)).setup().get();
        // With from_link true and an unknown pack, the page finishes itself and sets result code
        // 3.
        assertTrue("the screen closes", awaitTrue(pack::isFinishing));
        assertEquals(3, shadowOf(pack).getResultCode());
    }
}
