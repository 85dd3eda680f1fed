/*
 * Tests FillColorImageView on the sample picture, with native graphics so bitmaps hold real
 * pixels. setUp reads colors.json into colors (one colour value per colour number) and blockMap
 * (colour number to its region numbers). loadSample builds a 400 x 400 view, records every
 * ColorByNumListener callback as a string in events, and passes the line art, region map, a copy
 * of blockMap and optional saved progress to initAndPreFill. Tests then pick a colour with
 * selectBlock, fill by picture coordinates with fillAt or by touch, and call settle until
 * getMachine() reports idle before reading getEditedBitmap.
 */
package com.minovex.color.fill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.minovex.color.fill.data.model.BlockCenter;
import com.minovex.color.fill.data.model.region.FillRegion;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Colouring the sample picture (src/test/resources/engine/sample): a 40 x 40 line art split by
 * black lines into four regions (1 top left, 2 top right, 3 bottom left, 4 bottom right), its
 * region map (region number in the blue channel) and colors.json (color 0 red for regions 1 and
 * 4, color 1 green for region 2, color 2 blue for region 3).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FillColorImageViewTest {

    /**
     * Pixel checks use exact equality, so these must match the colors.json values for colour
     * numbers 0 and 1.
     */
    private static final int RED = Color.parseColor("#E53935");
    private static final int GREEN = Color.parseColor("#43A047");

    private int[] colors;
    private HashMap<Integer, Set<Integer>> blockMap;
    /**
     * Shared by every view a test loads; progressIsSavedAndRestored clears it before loading the
     * second view.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        JSONObject json = new JSONObject(readResource("colors.json"));
        JSONArray regions = json.getJSONArray("regions");
        colors = new int[regions.length()];
        blockMap = new HashMap<>();
        for (int i = 0; i < regions.length(); i++) {
            JSONObject region = regions.getJSONObject(i);
            // A region entry's position in the "regions" array is its colour number, the first
            // argument of selectBlock.
            colors[i] = Color.parseColor(region.getString("color"));
            JSONArray numbers = region.getJSONArray("numbers");
            // LinkedHashSet keeps the region numbers in file order.
            Set<Integer> set = new LinkedHashSet<>();
            for (int j = 0; j < numbers.length(); j++) {
                set.add(numbers.getInt(j));
            }
            blockMap.put(i, set);
        }
    }

    @Test
    public void tapWithItsNumberFillsExactlyThatRegion() throws Exception {
        FillColorImageView view = loadSample(null);
        view.selectBlock(0, colors[0]);
        // fillAt takes layer coordinates; (5, 5) lies inside region 1, whose interior is x and y
        // from 1 to 18.
        assertTrue(view.fillAt(5, 5));
        settle(view);

        Bitmap layer = view.getEditedBitmap();
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 40; x++) {
                int p = layer.getPixel(x, y);
                // Dividers stay black, the whole of region 1 turns red, and no other pixel may be
                // red.
                if (isLine(x, y)) {
                    assertEquals("line at " + x + "," + y, Color.BLACK, p);
                } else if (x < 19 && y < 19) {
                    assertEquals("region 1 at " + x + "," + y, RED, p);
                } else {
                    assertTrue("other region at " + x + "," + y, p != RED);
                }
            }
        }
        // region 4 has the same number and is only highlighted (the texture under the layer shows
        // through it), regions 2 and 3 stay white
        assertEquals(Color.TRANSPARENT, layer.getPixel(30, 30));
        assertEquals(Color.WHITE, layer.getPixel(30, 5));
        assertEquals(Color.WHITE, layer.getPixel(5, 30));
        // Colour 0 owns regions 1 and 4, so one fill reports "1/2" for colour number 0 on region
        // 1.
        assertTrue(events.contains("filled 0 1/2 region 1"));
        assertEquals(1, view.getBlockProgress(0));
        // A filled region no longer has a step number, while region 4 still carries its colour
        // number 0.
        assertNull(view.getStepNumber(1));
        assertEquals(Integer.valueOf(0), view.getStepNumber(4));
    }

    @Test
    public void tapWithAnotherNumberLeavesRegionUnfilled() throws Exception {
        FillColorImageView view = loadSample(null);
        view.selectBlock(1, colors[1]);
        // (5, 30) lies in region 3, whose number is 2, while number 1 is selected.
        assertTrue(view.fillAt(5, 30));
        settle(view);

        Bitmap layer = view.getEditedBitmap();
        // The interior of region 3, x 1 to 18 and y 21 to 38, stays white.
        for (int y = 21; y < 39; y++) {
            for (int x = 1; x < 19; x++) {
                assertEquals(Color.WHITE, layer.getPixel(x, y));
            }
        }
        // The callback carries the selected colour value and the selected number 1, not region 3's
        // number 2.
        assertTrue(events.contains("wrong " + GREEN + " 1"));
        assertEquals(0, view.getBlockProgress(1));
        // A refused tap adds no entry to the saved progress.
        assertEquals(0, view.getExecutedTask().size());
    }

    @Test
    public void tapWithoutSelectionIsRefused() throws Exception {
        FillColorImageView view = loadSample(null);
        // Without a selectBlock call, fillAt returns false and the listener gets
        // onNoColorSelected.
        assertTrue(!view.fillAt(5, 5));
        assertTrue(events.contains("no color"));
    }

    @Test
    public void tapOnScreenIsMappedToThePictureAndFills() throws Exception {
        FillColorImageView view = loadSample(null);
        view.selectBlock(1, colors[1]);
        settle(view);
        // a hint for a region the picture has no centre for goes nowhere and leaves touch on
        view.animateToBlock(99, null);
        // 400 px view over a 40 px layer: layer pixel (30, 5) is around view point (305, 55)
        long t = SystemClock.uptimeMillis();
        // DOWN and UP 50 ms apart at the same point make a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 305, 55, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 305, 55, 0));
        // Idling past the double-tap timeout lets a gesture detector waiting for a possible second
        // tap deliver the single tap.
        shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getDoubleTapTimeout() + 50, TimeUnit.MILLISECONDS);
        settle(view);

        assertEquals(GREEN, view.getEditedBitmap().getPixel(30, 5));
        // (21, 17) is another pixel of region 2, so the whole region was filled, not just the
        // tapped point.
        assertEquals(GREEN, view.getEditedBitmap().getPixel(21, 17));
        assertEquals(Color.WHITE, view.getEditedBitmap().getPixel(5, 30));
        // Colour 1 owns only region 2, so a single fill reports 1/1.
        assertTrue(events.contains("filled 1 1/1 region 2"));
    }

    @Test
    public void progressIsSavedAndRestored() throws Exception {
        FillColorImageView view = loadSample(null);
        view.selectBlock(0, colors[0]);
        view.fillAt(5, 5);
        // Filling region 4 as well completes colour 0, one of the three colours, hence "colors
        // done 1/3".
        view.fillAt(30, 30);
        settle(view);
        assertTrue(events.contains("colors done 1/3"));
        // The two filled regions, which are then handed back to loadSample as saved progress.
        List<FillRegion> saved = view.getExecutedTask();
        assertEquals(2, saved.size());
        view.destroy();

        events.clear();
        FillColorImageView restored = loadSample(saved);
        Bitmap layer = restored.getEditedBitmap();
        assertEquals(RED, layer.getPixel(5, 5));
        assertEquals(RED, layer.getPixel(30, 30));
        assertEquals(Color.WHITE, layer.getPixel(30, 5));
        // Replaying restores the counts: colour 0 has 2 regions done, one colour of three is
        // complete, and 2 of the 4 regions are finished.
        assertEquals(2, restored.getBlockProgress(0));
        assertEquals(0, restored.getBlockProgress(1));
        assertEquals(1, restored.getFillCompleteBlocks().length);
        assertEquals(2, restored.getFinishStepCnt());
        assertEquals(4, restored.getTotalStepCnt());
        assertNull(restored.getStepNumber(1));
        // Region 2 still shows colour number 1, while region 1 has none.
        assertEquals(Integer.valueOf(1), restored.getStepNumber(2));
        assertEquals(2, restored.getExecutedTask().size());

        // the restored picture goes on from there
        restored.selectBlock(2, colors[2]);
        // Region 3 with its own number 2 is now a correct fill.
        restored.fillAt(5, 30);
        settle(restored);
        assertEquals(colors[2], restored.getEditedBitmap().getPixel(5, 30));
        // The new fill is added after the two restored entries.
        assertEquals(3, restored.getExecutedTask().size());
    }

    @Test
    public void centersComeFromTheRegionMap() throws Exception {
        FillColorImageView view = loadSample(null);
        // loadSample passes an empty centre map, so a non-null position here has to come from the
        // region map.
        float[] pos = view.getBlockPosition(1);
        assertNotNull(pos);
        // Four regions to fill, grouped into three colour numbers.
        assertEquals(4, view.getTotalStepCnt());
        assertEquals(3, view.getBlockCount());
    }

    // ---------------------------------------------------------------- helpers

    private FillColorImageView loadSample(List<FillRegion> progress) throws Exception {
        FillColorImageView view = new FillColorImageView(RuntimeEnvironment.getApplication());
        view.setColorByNumListener(new ColorByNumListener() {
            @Override
            public void onNoColorSelected() {
                events.add("no color");
            }

            @Override
            public void onFillWrong(int selectedColor, int colorNo) {
                events.add("wrong " + selectedColor + " " + colorNo);
            }

            @Override
            public void onBlockFilled(int colorNo, int filled, int total, int regionNo) {
                events.add("filled " + colorNo + " " + filled + "/" + total + " region " + regionNo);
            }

            @Override
            public void onColorComplete(int finishedColors, int totalColors) {
                events.add("colors done " + finishedColors + "/" + totalColors);
            }
        });
        // A 400 px view over the 40 px picture makes one picture pixel about ten view pixels,
        // which the touch test relies on.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);

        // copy(..., true) returns a mutable ARGB_8888 bitmap rather than the decoded one.
        Bitmap lineArt = decode("lineart.png").copy(Bitmap.Config.ARGB_8888, true);
        Bitmap regionMap = decode("regions.png");
        // Each view gets fresh sets, so changes the view makes to its map do not reach blockMap
        // for later loads.
        HashMap<Integer, Set<Integer>> blocks = new HashMap<>();
        for (Integer key : blockMap.keySet()) {
            blocks.put(key, new LinkedHashSet<>(blockMap.get(key)));
        }
        // A null progress starts from a blank picture; a list replays those regions as already
        // filled.
        view.initAndPreFill(regionMap, lineArt, null, progress, new HashMap<Integer, BlockCenter>(), blocks,
                false, false, 1, 1, false, false);
        settle(view);
        return view;
    }

    private static void settle(FillColorImageView view) throws InterruptedException {
        // At most 200 rounds of idling and 10 ms sleeps, about 2 s, ending early once there is no
        // machine or it is idle; the final idle runs callbacks posted by its last step.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (view.getMachine() == null || view.getMachine().isIdle()) {
                break;
            }
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean isLine(int x, int y) {
        // The outer border (0 and 39) and the two-pixel dividers at 19 and 20, in both directions.
        return x == 0 || y == 0 || x == 39 || y == 39 || x == 19 || x == 20 || y == 19 || y == 20;
    }

    private static Bitmap decode(String name) {
        InputStream in = FillColorImageViewTest.class.getResourceAsStream("/engine/sample/" + name);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 keeps getPixel values comparable to the exact colour ints.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeStream(in, null, options);
    }

    private static String readResource(String name) throws Exception {
        try (InputStream in = FillColorImageViewTest.class.getResourceAsStream("/engine/sample/" + name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Copies 4 KB at a time until read reports the end of the stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
