/*
 * Tests Machine without a region map: it numbers the areas between black lines itself, keeps a
 * list of fills that undo and clear unwind, computes a center for each area, and finds where PNG
 * data starts after a header. Each test builds a Machine with null and false arguments and gives
 * it the twoAreas bitmap as its source.
 */
package com.minovex.color.fill.machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.minovex.color.fill.data.model.region.FillRegion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MachineTest {

    /** 20 x 10 white picture split by a black column at x = 10 into two areas. */
    private static Bitmap twoAreas() {
        // The left area (x 0 to 9) is 10 x 10 = 100 pixels, and the right area (x 11 to 19) is 9 x
        // 10 = 90.
        Bitmap b = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        for (int y = 0; y < 10; y++) {
            b.setPixel(10, y, Color.BLACK);
        }
        return b;
    }

    @Test
    public void withoutGridMapAreasBetweenLinesAreNumberedInScanOrder() {
        Machine machine = new Machine(null, false, false, null);
        machine.setSource(null, twoAreas());
        // Numbering starts at 1 in scan order; a line pixel and a point outside the bitmap both
        // give -1.
        assertEquals(1, machine.regionAt(0, 0));
        assertEquals(2, machine.regionAt(19, 9));
        assertEquals(-1, machine.regionAt(10, 5));
        assertEquals(-1, machine.regionAt(25, 5));
        assertEquals(100, machine.getAreaMap().get(1).pixelCount);
        assertEquals(90, machine.getAreaMap().get(2).pixelCount);
    }

    @Test
    public void undoAndClearRestoreTheLayer() {
        Machine machine = new Machine(null, false, false, null);
        Bitmap layer = twoAreas();
        machine.setSource(null, layer);
        HashMap<Integer, Set<Integer>> blocks = new HashMap<>();
        blocks.put(0, new HashSet<>(Arrays.asList(1, 2)));
        machine.setBlockMap(blocks);
        // The same bitmap serves as both source and edited layer, so fills show up directly in
        // layer.
        machine.setEditedBitmap(layer, true, -1);
        // Restoring two fills, one per area and both in block 0, completes every block, hence
        // EDIT_STATE_COMPLETE.
        machine.initEditedLayer(null, Arrays.asList(new FillRegion(1, Color.RED), new FillRegion(2, Color.BLUE)));
        assertEquals(Color.RED, layer.getPixel(3, 3));
        assertEquals(Machine.EDIT_STATE_COMPLETE, machine.getEditState());

        // Undo removes the last task (region 2 in blue), so its area turns white again and only
        // region 1 is left.
        machine.undo();
        assertEquals(Color.WHITE, layer.getPixel(15, 3));
        assertEquals(Color.RED, layer.getPixel(3, 3));
        assertEquals(1, machine.getExecutedTasks().size());
        assertEquals(Machine.EDIT_STATE_EDITING, machine.getEditState());

        // Clearing drops every task and whites out every area, which returns the machine to the
        // empty state.
        machine.clearEditedLayer();
        assertEquals(Color.WHITE, layer.getPixel(3, 3));
        assertEquals(Machine.EDIT_STATE_EMPTY, machine.getEditState());
    }

    @Test
    public void centerIsTheDeepestPointOfEachRegion() {
        Machine machine = new Machine(null, false, false, null);
        machine.setSource(null, twoAreas());
        String centers = machine.getCenterMapString();
        String[] items = centers.split("\\|");
        assertEquals(2, items.length);
        String[] first = items[0].split(",");
        assertEquals("1", first[0]);
        int x = Integer.parseInt(first[1]);
        int y = Integer.parseInt(first[2]);
        // Several pixels of the 10 x 10 left area lie equally deep, so any x and y from 3 to 6 is
        // accepted; the fourth field, the radius, is exactly 5.
        assertTrue(x >= 3 && x <= 6 && y >= 3 && y <= 6);
        assertEquals("5", first[3]);
    }

    @Test
    public void dataOffsetSkipsAHeaderBeforeThePng() {
        Machine machine = new Machine(null, false, false, null);
        // The PNG signature 0x89 'P' 'N' 'G' starts at index 3, so the offset is 3; data without
        // the signature gives 0.
        byte[] data = {1, 2, 3, (byte) 0x89, 'P', 'N', 'G', 13, 10};
        assertEquals(3, machine.getDataOffset(data, data.length));
        assertEquals(0, machine.getDataOffset(new byte[]{1, 2, 3, 4, 5}, 5));
    }
}
