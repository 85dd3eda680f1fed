/*
 * Tests CenterParser's text form for block centers, with entries separated by "|" and each entry
 * given as "number,x,y,radius", parsed into a map keyed by number. It checks that format produces
 * text that parse reads back unchanged. The last test feeds a center string of the same kind
 * through ImageData.parse together with region colors and numbers.
 */
package com.minovex.color.data.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minovex.color.fill.data.model.BlockCenter;
import com.minovex.data.image.model.ImageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CenterParserTest {

    @Test
    public void readsTheMachineFormatAndSkipsDamagedEntries() {
        // Of the four entries, "x,1,2,3" has a non-numeric number and "4,5,6" has only three
        // fields, so only entries 1 and 2 survive and the map size is 2.
        HashMap<Integer, BlockCenter> map = CenterParser.parse("1,9,9,9|2,29,9,8|x,1,2,3|4,5,6");
        assertEquals(2, map.size());
        assertEquals(29, map.get(2).x);
        assertEquals(9, map.get(2).y);
        assertEquals(8, map.get(2).radius);
        assertTrue(CenterParser.parse(null).isEmpty());
    }

    @Test
    public void formatIsReadBackUnchanged() {
        HashMap<Integer, BlockCenter> map = CenterParser.parse("3,1,2,3|7,10,20,5");
        HashMap<Integer, BlockCenter> again = CenterParser.parse(CenterParser.format(map));
        assertEquals(2, again.size());
        assertEquals(20, again.get(7).y);
    }

    @Test
    public void pictureDataGivesPaletteAndNumberPositions() throws Exception {
        ImageData data = ImageData.parse("s", "{\"regions\":[{\"color\":\"#E53935\",\"numbers\":[1,4]},"
                + "{\"color\":\"#43A047\",\"numbers\":[2]}],\"center\":\"1,9,9,9|2,29,9,9|4,29,29,9\"}", 1, 1);
        assertEquals(2, data.getRegions().length);
        assertTrue(data.getRegions()[0].numbers.contains(4));
        // Three numbers appear across the regions (1, 4, 2) and three centers are given, which
        // matches the color map size of 3.
        assertEquals(3, data.getColorMap().size());
        assertEquals(null, data.getFillOrder());
    }
}
