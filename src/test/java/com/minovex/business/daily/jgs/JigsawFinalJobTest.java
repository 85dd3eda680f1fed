/*
 * Tests JigsawFinalActivity and JigsawUnfinishedActivity in isolation by writing piece images to
 * disk and handing the pieces over as ImgEntity arrays or a JigsawStateEnvelope. piece creates
 * each entity and stores its PNG at the artifact path. envelope wraps four such pieces, with a
 * chosen number of them finished. startedFrom runs a static start method from a blank host
 * activity and returns the intent that call queued. The pages are built from those intents, so the
 * piece files must exist before a page is built.
 */
package com.minovex.business.daily.jgs;

import static com.minovex.business.ScreenTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.data.db.entities.ImgEntity;
import com.paintitfunny.colorbynumber.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The finished jigsaw picture and the list of unfinished pieces. */
@RunWith(RobolectricTestRunner.class)
public class JigsawFinalJobTest {

    /**
     * Builds an entity with the given id and artifact state and writes a blank 64 by 64 PNG to the
     * file ArtifactFiles gives for that id. The parent folders are created first so the output
     * stream can open. In these tests state 2 marks a finished piece and 1 an unfinished one, as
     * envelope uses them.
     */
    private static ImgEntity piece(String id, int state) throws Exception {
        ImgEntity entity = new ImgEntity();
        entity.setId(id);
        entity.setArtifactState(state);
        File file = ArtifactFiles.getArtifactFile(id);
        file.getParentFile().mkdirs();
        Bitmap tile = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            tile.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return entity;
    }

    /**
     * Runs the start call first and only then reads the next started intent for target, so the
     * intent returned is the one that call produced.
     */
    private static Intent startedFrom(Application app, Runnable start, Class<?> target) {
        start.run();
        return nextStarted(app, target);
    }

    @Test
    public void finishedPackShowsAssembledPicture() throws Exception {
        Application app = prepare();
        // Four finished pieces, the number the final page needs; the two-piece test below shows
        // that fewer make it close.
        ImgEntity[] pieces = {piece("jg_a", 2), piece("jg_b", 2), piece("jg_c", 2), piece("jg_d", 2)};
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = startedFrom(app, () -> JigsawFinalActivity.start(host, "jig1", -1, pieces),
                JigsawFinalActivity.class);
        assertNotNull(intent);

        JigsawFinalActivity finalPage = Robolectric.buildActivity(JigsawFinalActivity.class, intent).setup().get();
        assertFalse(finalPage.isFinishing());
        View progress = finalPage.findViewById(R.id.progress_image);
        assertTrue("the picture finishes loading", awaitTrue(() -> progress.getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, finalPage.findViewById(R.id.iv_image).getVisibility());
        // The assembled picture must also be written to the temp file keyed by the pack id.
        assertTrue("the 2048 picture is cached", ArtifactFiles.getTempFile("jig1").exists());

        // taps through the window: Save, then (past the 1.5 s both share) Share, then Close
        tap(finalPage, finalPage.findViewById(R.id.f_download));
        String saved = finalPage.getString(R.string.pbn_toast_image_saved);
        assertTrue("Save stores the picture", awaitTrue(() -> saved.equals(ShadowToast.getTextOfLatestToast())));
        // Sleeps the real thread so the Share tap lands after the gap that follows Save.
        Thread.sleep(1500);
        tap(finalPage, finalPage.findViewById(R.id.f_share));
        // Share is checked only by some activity being started, whatever its target.
        assertNotNull("Share hands the picture on", await(() -> shadowOf(app).getNextStartedActivity()));
        tap(finalPage, finalPage.findViewById(R.id.f_close));
        assertTrue("Close leaves the page", finalPage.isFinishing());
    }

    @Test
    public void finalPageWithoutFourPiecesCloses() throws Exception {
        Application app = prepare();
        // Only two pieces are supplied, so the page is expected to finish during setup instead of
        // showing a partial picture.
        Intent intent = new Intent(app, JigsawFinalActivity.class)
                .putExtra(JigsawFinalActivity.EXTRA_JIG_ID, "jig1")
                .putExtra(JigsawFinalActivity.EXTRA_ENTITIES, new ImgEntity[]{piece("jg_a", 2), piece("jg_b", 2)})
                .putExtra(JigsawFinalActivity.EXTRA_FROM, 1);
        JigsawFinalActivity finalPage = Robolectric.buildActivity(JigsawFinalActivity.class, intent).setup().get();
        assertTrue(finalPage.isFinishing());
    }

    /**
     * Fills all four proxy slots with pieces jg_0 to jg_3; the first finished ones get state 2 and
     * the rest state 1, so envelope(2) gives two done and two open. Each proxy gets null as its
     * second argument.
     */
    private static JigsawStateEnvelope envelope(int finished) throws Exception {
        JigsawStateEnvelope envelope = new JigsawStateEnvelope();
        envelope.jigsawId = "jig1";
        envelope.imgProxies = new ImgEntityAccessProxy[4];
        for (int i = 0; i < 4; i++) {
            envelope.imgProxies[i] = new ImgEntityAccessProxy(piece("jg_" + i, i < finished ? 2 : 1), null);
        }
        return envelope;
    }

    @Test
    public void unfinishedPageListsPiecesAndProgress() throws Exception {
        Application app = prepare();
        JigsawStateEnvelope envelope = envelope(2);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = startedFrom(app, () -> JigsawUnfinishedActivity.start(host, envelope),
                JigsawUnfinishedActivity.class);
        assertNotNull(intent);

        JigsawUnfinishedActivity page = Robolectric.buildActivity(JigsawUnfinishedActivity.class, intent).setup().get();
        // Lets pending work and layout run before the sizes and positions below are read.
        settle(200);
        assertFalse(page.isFinishing());
        RecyclerView list = page.findViewById(R.id.pack_list);
        assertEquals(4, list.getAdapter().getItemCount());
        TextView progress = page.findViewById(R.id.progressText);
        assertTrue(progress.getText().toString(), progress.getText().toString().contains("2/4"));
        // Takes the image of the first laid-out row to compare its width with its height.
        View piece = list.getChildAt(0).findViewById(R.id.image);
        assertTrue("the pieces lie below the progress", list.getTop() >= progress.getBottom());
        assertEquals("the pieces are square", piece.getWidth(), piece.getHeight());
        tap(page, page.findViewById(R.id.back_btn));
        assertTrue("a tap on Back leaves the list", page.isFinishing());
    }

    @Test
    public void unfinishedPageClosesWhenAllPiecesAreDone() throws Exception {
        Application app = prepare();
        // The envelope goes in directly under the key data, with all four pieces finished.
        Intent intent = new Intent(app, JigsawUnfinishedActivity.class).putExtra("data", envelope(4));
        // Only create runs: finishing must already be requested inside onCreate when no piece is
        // left, before any later lifecycle step.
        JigsawUnfinishedActivity page = Robolectric.buildActivity(JigsawUnfinishedActivity.class, intent).create().get();
        assertTrue(page.isFinishing());
    }
}
