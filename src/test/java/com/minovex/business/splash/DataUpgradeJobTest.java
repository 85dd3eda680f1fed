/*
 * Checks two start-up repairs using real files under ArtifactFiles' directories and the app
 * database. The first test inserts picture rows and creates their region, color-data and
 * executed-marker files. It then runs SplashActivity until MainActivity is started and reads the
 * my-works rows that result. The second test stores a lost-progress id for a picture with no
 * files. It calls the rescue directly, then runs the rescue thread on the test thread.
 */
package com.minovex.business.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.minovex.JobTestWait;
import com.minovex.business.ScreenTestSupport;
import com.minovex.business.color.draw.ColorProgressRescueThread;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.main.MainActivity;
import com.minovex.common.base.StringStore;
import com.minovex.common.share.LostProgressRecorder;
import com.minovex.data.LocalDataModel;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.repository.DataRepository;
import com.minovex.library.base.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Start-up data repair. The splash turns "<id>executed" files of the artifact root into my
 * works once; the rescue thread gives up on pictures whose files are gone and clears its folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DataUpgradeJobTest {

    /**
     * Builds a picture row with the given size type; its type is always "normal".
     */
    private static ImgEntity picture(String id, String sizeType) {
        ImgEntity entity = new ImgEntity();
        entity.setId(id);
        entity.setType("normal");
        entity.setSizeType(sizeType);
        return entity;
    }

    private static void touch(File file) throws Exception {
        file.getParentFile().mkdirs();
        // Passes whether the file is new or already exists, so a leftover directory from an
        // earlier run does no harm.
        assertTrue(file.createNewFile() || file.exists());
    }

    /**
     * Creates the files an in-progress picture leaves behind; the marker goes in the root
     * directory, named as the id followed by "executed".
     */
    private static void localFiles(String id) throws Exception {
        touch(ArtifactFiles.getRegionFile(id));
        touch(ArtifactFiles.colorDataFile(id));
        touch(new File(ArtifactFiles.getRootDir(), id + "executed"));
    }

    @Test
    public void splashTurnsOldProgressFilesIntoMyWorks() throws Exception {
        Application app = ScreenTestSupport.prepare();
        // Removing AppInit makes the splash take its first-start path, on which the upgrade runs.
        StringStore.remove("AppInit");
        List<ImgEntity> pictures = Arrays.asList(picture("up1", "normal"), picture("up2", "wallpaper"));
        // The insert runs on its own thread and is joined, so the rows exist before the splash
        // looks them up.
        Thread insert = new Thread(() -> DataRepository.getInstance().getDatabase().imgDao().insertAll(pictures));
        insert.start();
        insert.join();
        localFiles("up1");
        localFiles("up2");
        // Only up2 gets a finished file, which is what must make its status 2 instead of 1.
        touch(ArtifactFiles.getFinishedFile("up2"));
        // A marker with no matching picture row, used to check that it is skipped.
        touch(new File(ArtifactFiles.getRootDir(), "unknownexecuted"));

        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class)).setup();
        assertNotNull(JobTestWait.until(() -> ScreenTestSupport.nextStarted(app, MainActivity.class)));

        assertTrue(DataUpgradeTask.isUpgradeDone());
        MyWorkEntity started = LocalDataModel.INSTANCE.getById("up1").get(0);
        assertEquals("in progress", 1, started.getStatus());
        // The stored size type is numeric: "normal" becomes 1 here and "wallpaper" becomes 2
        // below.
        assertEquals(1, started.getSizeType());
        MyWorkEntity finished = LocalDataModel.INSTANCE.getById("up2").get(0);
        assertEquals("finished", 2, finished.getStatus());
        assertEquals(2, finished.getSizeType());
        assertTrue("a file of an unknown picture is skipped", LocalDataModel.INSTANCE.getById("unknown").isEmpty());
    }

    @Test
    public void rescueOfAPictureWithoutFilesFailsOnceAndClearsItsFolder() throws Exception {
        ScreenTestSupport.prepare();
        Prefs.putStringSet("lost_progress_ids", new HashSet<>(Collections.singletonList("gone")));
        File rescueDir = ArtifactFiles.getRescueDir();
        touch(new File(rescueDir, "left.png"));

        StringBuilder reason = new StringBuilder();
        // Called directly first: with no region file it returns false and writes the reason into
        // the builder.
        assertFalse(ColorProgressRescueThread.recoverImage("gone", false, reason));
        assertEquals("region not exists", reason.toString());

        // run() is called on the test thread instead of starting a thread, so all its effects are
        // done when it returns.
        new ColorProgressRescueThread().run();
        assertTrue("each lost picture is tried once", LostProgressRecorder.getInstance().getLostIds().isEmpty());
        assertFalse("the rescue folder is removed", rescueDir.exists());
    }
}
