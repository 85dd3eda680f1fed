/*
 * Round-trips fill progress through ColorRegionHelper: saved regions come back in save order with
 * their ids and colours, and hasColorRecord and hasArchive become true once something is saved. A
 * second test writes the colour file by hand, one id and hex colour per line, to show that
 * malformed lines are dropped.
 */
package com.minovex.business.color.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.color.fill.data.model.region.FillRegion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/** Leaving and reopening a picture keeps its progress: the filled regions in fill order. */
@RunWith(RobolectricTestRunner.class)
public class ColorRegionHelperTest {

    @Test
    public void progressIsSavedAndReadBackInOrder() {
        assertFalse(ColorRegionHelper.hasColorRecord("p1"));
        // With no file, loading gives an empty list, not null.
        assertTrue(ColorRegionHelper.loadRegions("p1").isEmpty());
        ColorRegionHelper.saveRegions("p1", Arrays.asList(new FillRegion(3, 0xFFE53935), new FillRegion(1, 0xFF43A047)));
        List<FillRegion> back = ColorRegionHelper.loadRegions("p1");
        assertEquals(2, back.size());
        assertEquals(3, back.get(0).id);
        assertEquals(0xFFE53935, back.get(0).color);
        assertEquals(1, back.get(1).id);
        assertTrue(ColorRegionHelper.hasColorRecord("p1"));
        assertTrue(ColorRegionHelper.hasArchive("p1"));
    }

    @Test
    public void damagedLinesAreSkipped() throws Exception {
        try (FileOutputStream out = new FileOutputStream(ArtifactFiles.getColorFile("p2"))) {
            // Of the four lines, 2,ff0000ff and 6,ff00ff00 parse; "not a line" has no id and
            // colour, and 5,zz has a colour that is not hex, so both are skipped and id 6 ends up
            // second.
            out.write("2,ff0000ff\nnot a line\n5,zz\n6,ff00ff00\n".getBytes("UTF-8"));
        }
        List<FillRegion> back = ColorRegionHelper.loadRegions("p2");
        assertEquals(2, back.size());
        assertEquals(6, back.get(1).id);
    }
}
