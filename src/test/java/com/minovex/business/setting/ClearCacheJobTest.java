/*
 * Tests ClearCacheActivity against work directories from ArtifactFiles. Works are saved through
 * LocalDataModel, files of chosen sizes are placed in their directories, and the activity's size
 * label and Clean button are checked. The first test colours a sample picture to the end in
 * ColorDrawActivity so that a real finished work exists, confirms the clean in the dialog, and
 * then checks which files are gone and which database fields survive. settle polls the size label
 * while advancing the main looper, because the size is computed in the background.
 */
package com.minovex.business.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.minovex.App;
import com.minovex.business.ScreenTestSupport;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.data.LocalDataModel;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.repository.DataRepository;
import com.minovex.server.StubGameServer;
import com.paintitfunny.colorbynumber.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Clear cache: the size of the finished works' cache files is shown, a tap on Clean asks to confirm,
 * and after confirmation they are deleted while the works themselves stay; unfinished works keep
 * theirs.
 */
@RunWith(RobolectricTestRunner.class)
public class ClearCacheJobTest {

    @Before
    public void startServer() {
        StubGameServer.start();
        // the start counts as made, as SplashActivity marks it (another first screen ends the process)
        ((App) RuntimeEnvironment.getApplication()).markExitStarted();
    }

    /**
     * setLength gives the file exactly size bytes without writing content; an existing file is cut
     * or extended to that length.
     */
    private static File file(File dir, String name, long size) throws Exception {
        File f = new File(dir, name);
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            out.setLength(size);
        }
        return f;
    }

    /**
     * imgId is set to the same value as id, so lookups by work and by picture use one name.
     */
    private static MyWorkEntity work(String id, int state) {
        MyWorkEntity work = new MyWorkEntity();
        work.setId(id);
        work.setImgId(id);
        work.setState(state);
        return work;
    }

    /**
     * Waits until the label reads until, for up to 200 rounds of 20 ms simulated looper time plus
     * 5 ms real sleep; on timeout it returns quietly and the caller's assertEquals fails with the
     * actual text.
     */
    private static void settle(ClearCacheActivity activity, TextView size, String until) throws InterruptedException {
        for (int i = 0; i < 200 && !until.equals(size.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    private static ColorDrawActivity colouringPage(String id) {
        // The page is opened with colour type 1 and size type 1, the same extras the other tests
        // use.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorDrawActivity.class)
                .putExtra("id", id).putExtra("color_type", 1).putExtra("size_type", 1);
        return Robolectric.buildActivity(ColorDrawActivity.class, intent).setup().get();
    }

    /** A picture coloured to the end keeps its work (progress, sources, first save's fields) through the clear. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void finishedWorkCacheIsMeasuredAndCleared() throws Exception {
        String done = ScreenTestSupport.samplePicture();
        // the database outlives a test class; this picture's save is to be its first
        DataRepository.getInstance().getDatabase().myWorkDao().deleteAll();
        ColorDrawActivity draw = colouringPage(done);
        // colourByTaps fills the whole picture, after which the page finishes on its own.
        ScreenTestSupport.colourByTaps(draw, null);
        assertTrue("the picture is finished", ScreenTestSupport.awaitTrue(draw::isFinishing));
        // cc_open has state 1 and counts as unfinished, so its file must not be measured or
        // deleted.
        LocalDataModel.INSTANCE.insert(Collections.singletonList(work("cc_open", 1)));
        // 3 MB plus 10 bytes is expected to read "3 MB", so the size is shown in whole megabytes
        // rounded down; the 4 MB file of the unfinished work is left out of the total.
        File cache = file(ArtifactFiles.getWorkDir(done), "region.data", 3L * 1024 * 1024 + 10);
        File open = file(ArtifactFiles.getWorkDir("cc_open"), "region.data", 4L * 1024 * 1024);

        ClearCacheActivity activity = Robolectric.buildActivity(ClearCacheActivity.class).setup().get();
        TextView size = activity.findViewById(R.id.tvSize);
        TextView clean = activity.findViewById(R.id.tvClean);
        settle(activity, size, "3 MB");
        assertEquals("3 MB", size.getText().toString());
        assertTrue(clean.isEnabled());

        // The tap only opens a confirmation AlertDialog; files are deleted after its positive
        // button is pressed.
        ScreenTestSupport.tap(activity, clean);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(activity, size, "0 MB");

        assertEquals("0 MB", size.getText().toString());
        assertFalse(clean.isEnabled());
        assertFalse(cache.exists());
        assertTrue("unfinished works keep their files", open.exists());
        // get throws if the finished work's row was removed, so the row must survive the clean.
        MyWorkEntity kept = LocalDataModel.INSTANCE.getAll().stream().filter(w -> w.getId().equals(done)).findFirst().get();
        // The expected text is the picture id as name, work type 1, and a create time above 0.
        assertEquals("the first save's name, kind and time stay for the upload", done + " 1 true",
                kept.getName() + " " + kept.getWorkType() + " " + (kept.getCreateTime() > 0));
        // Reopened after the clean, the page finishes at once because the work's progress is kept
        // even though its cache file is gone.
        ColorDrawActivity again = colouringPage(done);
        assertTrue("opened again, the work is finished at once", ScreenTestSupport.awaitTrue(again::isFinishing));
    }

    @Test
    public void underOneMegabyteLeavesNothingToClean() throws Exception {
        // A single 1000-byte file rounds down to "0 MB", and Clean stays disabled even though a
        // cache file exists.
        LocalDataModel.INSTANCE.insert(Collections.singletonList(work("cc_small", 2)));
        file(ArtifactFiles.getWorkDir("cc_small"), "region.data", 1000);
        ClearCacheActivity activity = Robolectric.buildActivity(ClearCacheActivity.class).setup().get();
        TextView size = activity.findViewById(R.id.tvSize);
        settle(activity, size, "0 MB");
        assertEquals("0 MB", size.getText().toString());
        assertFalse(((TextView) activity.findViewById(R.id.tvClean)).isEnabled());
    }
}
