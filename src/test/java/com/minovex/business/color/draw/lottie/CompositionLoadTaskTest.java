/*
 * Writes animation JSON files into a picture's lottie folder, runs the composition loading task on
 * its own executor and waits for its single callback to check the parsed result. hasComposition
 * and isLoadable are checked around the file writes, showing that the folder's contents decide
 * whether a picture can be loaded. load sets a flag and stores the result from the callback, then
 * polls the main looper for up to about 3 seconds. A null result with the flag set means loading
 * failed, not that it timed out.
 */
package com.minovex.business.color.draw.lottie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.minovex.business.color.files.ArtifactFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** The finish animation of a picture is loaded from its lottie folder. */
@RunWith(RobolectricTestRunner.class)
public class CompositionLoadTaskTest {

    /**
     * Creates the parent folders first because lottieDir only names the folder; the text is
     * written as UTF-8 and replaces any earlier file.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    private static CompositionLoadTask.CompositionResult load(String id, AtomicBoolean called) throws Exception {
        // Atomic holders let the callback's flag and result be read from the polling loop after
        // the callback runs.
        AtomicReference<CompositionLoadTask.CompositionResult> result = new AtomicReference<>();
        new CompositionLoadTask(id, r -> {
            called.set(true);
            result.set(r);
        }, true).executeOnExecutor(CompositionLoadTask.EXECUTOR);
        for (int i = 0; i < 300 && !called.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void animationIsLoadedFromTheLottieFolder() throws Exception {
        File dir = ArtifactFiles.lottieDir("p001");
        // Before any file is written, the id has no composition.
        assertFalse(CompositionLoadTask.hasComposition("p001"));
        write(new File(dir, "dynamic_lottie.json"),
                "{\"v\":\"5.5.7\",\"fr\":30,\"ip\":0,\"op\":60,\"w\":100,\"h\":100,\"layers\":[]}");
        // The layer file only needs to exist here, so an empty JSON object is enough; with both
        // files written, isLoadable holds.
        write(new File(dir, "dynamic_layer.json"), "{}");
        assertTrue(CompositionLoadTask.isLoadable("p001"));

        AtomicBoolean called = new AtomicBoolean();
        CompositionLoadTask.CompositionResult result = load("p001", called);

        assertTrue(called.get());
        assertNotNull(result);
        assertEquals(60f, result.composition.getEndFrame(), 0.01f);
        // The result exposes the same delegate object under two fields.
        assertSame(result.imageAssetDelegate, result.assetDelegate);
    }

    @Test
    public void brokenAnimationGivesNoResult() throws Exception {
        File dir = ArtifactFiles.lottieDir("p002");
        // Unparseable JSON: the task still calls back, but with null.
        write(new File(dir, "dynamic_lottie.json"), "not json");
        write(new File(dir, "dynamic_layer.json"), "{}");

        AtomicBoolean called = new AtomicBoolean();
        CompositionLoadTask.CompositionResult result = load("p002", called);

        assertTrue(called.get());
        assertNull(result);
    }
}
