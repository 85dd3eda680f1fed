/*
 * Maps a known track URL to a raw resource and opens that resource to prove it has content. The
 * same path in upper case, or a URL that does not match, maps to 0.
 */
package com.minovex.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

/**
 * Runs under Robolectric so that the application's resources can be opened from the returned id.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicResourcesTest {

    @Test
    public void knownTrackPathMapsToAPlayableRawResource() throws Exception {
        int id = MusicResources.getRawResId(
            "https://cdn.example.org/paintByNumber/9ce0942c7f9268b2d7fde5d95b3ad33d.mp3?v=2");
        // 0 is never a valid resource id, so it serves as the not-found result.
        assertNotEquals(0, id);
        Context context = RuntimeEnvironment.getApplication();
        try (InputStream in = context.getResources().openRawResource(id)) {
            // read returns -1 at end of stream, so a result of at least 0 shows the resource holds
            // at least one byte.
            assertTrue(in.read() >= 0);
        }
    }

    @Test
    public void unknownOrCaseChangedPathGivesZero() {
        // Matching is case-sensitive: the same name in upper case, without the query, maps to
        // nothing.
        assertEquals(0, MusicResources.getRawResId(
            "https://cdn.example.org/paintByNumber/9CE0942C7F9268B2D7FDE5D95B3AD33D.mp3"));
        // A URL without any track path also gives 0 instead of throwing.
        assertEquals(0, MusicResources.getRawResId("mailto:someone"));
    }
}
