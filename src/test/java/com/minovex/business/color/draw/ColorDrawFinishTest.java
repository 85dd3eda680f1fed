/*
 * Checks that reopening a picture whose saved fills cover every region sends ColorDrawActivity
 * straight to the finish page. The page is opened once so the picture's colour data file is
 * prepared, then closed. Next, every region number of every colour is saved through
 * ColorRegionHelper. The second opening must then finish and start whichever finish page
 * FinishAbTest selects, passing the id and leaving a finished file.
 */
package com.minovex.business.color.draw;

import static com.minovex.business.ScreenTestSupport.samplePicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.minovex.business.color.draw.finish.FinishAbTest;
import com.minovex.business.color.draw.finish.FinishColoringActivity290;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.color.util.ColorRegionHelper;
import com.minovex.color.fill.data.model.region.FillRegion;
import com.minovex.data.image.model.ImageData;
import com.minovex.data.image.model.NumberedRegion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;


/** A picture whose every region is coloured ends the colouring page and opens the finish page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorDrawFinishTest {

    /**
     * Up to 500 rounds of 20 ms looper time plus 5 ms of real sleep, followed by a final drain, so
     * callers assert the condition afterwards.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<ColorDrawActivity> open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorDrawActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("color_type", 1);
        intent.putExtra("size_type", 1);
        return Robolectric.buildActivity(ColorDrawActivity.class, intent).setup();
    }

    @Test
    public void completedPictureOpensTheFinishPage() throws Exception {
        String id = samplePicture();
        ActivityController<ColorDrawActivity> first = open(id);
        waitFor(() -> first.get().views.loadingContainer.getVisibility() == View.GONE || first.get().isFinishing());
        // This first opening only served to prepare the colorDataFile read below.
        first.pause().stop().destroy();

        // every region of every number coloured, as if the user had done it and left
        ImageData data = ImageData.load(id, ArtifactFiles.colorDataFile(id), 1, 1);
        assertNotNull(data);
        // Each NumberedRegion holds one colour and the region numbers painted with it; pairing
        // every number with its parsed colour gives the complete set of fills.
        List<FillRegion> all = new ArrayList<>();
        for (NumberedRegion region : data.getRegions()) {
            for (int number : region.numbers) {
                all.add(new FillRegion(number, Color.parseColor(region.color)));
            }
        }
        ColorRegionHelper.saveRegions(id, all);

        ColorDrawActivity activity = open(id).get();
        waitFor(activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        // Which finish page opens depends on FinishAbTest, so the expected class is chosen the
        // same way.
        Class<?> page = FinishAbTest.isFinishPageEnabled() ? FinishColoringActivity290.class : FinishColoringActivity.class;
        assertEquals(page.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("id"));
        assertTrue(ArtifactFiles.getFinishedFile(id).exists());
    }
}
