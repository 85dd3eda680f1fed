/*
 * Sets up a work folder with saved progress, an artifact, a finished marker and a region file,
 * then runs the recorder with false. Afterwards the progress and the finished state are gone, but
 * the region file is still there. touch writes a single byte so that each file exists and is not
 * empty.
 */
package com.minovex.business.color.record;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.color.util.ColorRegionHelper;
import com.minovex.color.fill.data.model.region.FillRegion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/** Restarting or deleting a work takes back its progress and its coloured picture. */
@RunWith(RobolectricTestRunner.class)
public class ArtifactRecorderTest {

    @Test
    public void recordDeletesTheWorkButKeepsThePicture() throws Exception {
        String id = "rec1";
        // The work folder is created first so the files can be written into it.
        ArtifactFiles.getWorkDir(id).mkdirs();
        ColorRegionHelper.saveRegions(id, Collections.singletonList(new FillRegion(2, 0xFF43A047)));
        touch(ArtifactFiles.getArtifactFile(id));
        touch(ArtifactFiles.getFinishedFile(id));
        File region = ArtifactFiles.getRegionFile(id);
        touch(region);
        // Saved progress counts as an archive before the record call.
        assertTrue(ColorRegionHelper.hasArchive(id));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ArtifactRecorder(activity).record(id, false);

        assertFalse(ColorRegionHelper.hasArchive(id));
        assertFalse(ColorRegionHelper.isFinished(id));
        // The region file survives the record call.
        assertTrue(region.exists());
    }

    private static void touch(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
    }
}
