/*
 * Drives the colouring and preview screens end to end. A sample picture is opened once on the
 * colouring page to unpack its data, every numbered region is saved as filled, and a second open
 * sees the work as finished. The launcher is then called as My Works would call it, the intent it
 * starts is captured and used to build the preview, and the delete icon and confirm button are
 * tapped. Before each test the app is marked as past its exit start, so screens open as they would
 * after the splash.
 */
package com.minovex.business.color.draw.preview;

import static com.minovex.business.ScreenTestSupport.samplePicture;
import static com.minovex.business.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;

import com.minovex.App;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.color.util.ColorRegionHelper;
import com.minovex.color.fill.data.model.region.FillRegion;
import com.minovex.common.image.ColorDrawLauncher;
import com.minovex.data.image.model.ImageData;
import com.minovex.data.image.model.NumberedRegion;
import com.minovex.ui.dialog.BottomConfirmDialog;
import com.paintitfunny.colorbynumber.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;


/**
 * A saved work opened from My Works (ColorDrawLauncher, fromType 7) shows in PreviewActivity;
 * deleting it there, once confirmed, removes the work and closes the preview. A preview opened
 * without its parameters closes at once.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewJobTest {

    @Before
    public void splashRan() {
        ((App) RuntimeEnvironment.getApplication()).markExitStarted();
    }

    /**
     * Builds and fully sets up the colouring page with the extras it reads: the id, color_type 1
     * and size_type 1.
     */
    private static ActivityController<ColorDrawActivity> colouringPage(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorDrawActivity.class)
                .putExtra("id", id).putExtra("color_type", 1).putExtra("size_type", 1);
        return Robolectric.buildActivity(ColorDrawActivity.class, intent).setup();
    }

    /** A picture coloured to the end on the colouring page, so it is a finished work. */
    private static String finishedWork() throws Exception {
        String id = samplePicture();
        ActivityController<ColorDrawActivity> first = colouringPage(id);
        // Waits until loading has ended, either because the loading overlay is no longer visible
        // or because the page is finishing, so the picture's data file exists before it is read.
        waitFor(() -> first.get().findViewById(R.id.loadingContainer).getVisibility() != android.view.View.VISIBLE
                || first.get().isFinishing());
        first.pause().stop().destroy();
        // Reads the region data with the same type and size, 1 and 1, used in the page's intent.
        ImageData data = ImageData.load(id, ArtifactFiles.colorDataFile(id), 1, 1);
        List<FillRegion> all = new ArrayList<>();
        // A numbered region may carry several numbers; each number becomes one fill in the
        // region's colour, so the saved progress covers the whole picture.
        for (NumberedRegion region : data.getRegions()) {
            for (int number : region.numbers) {
                all.add(new FillRegion(number, Color.parseColor(region.color)));
            }
        }
        ColorRegionHelper.saveRegions(id, all);
        // With every region filled, this second open finishes the page by itself; the wait ends
        // when isFinishing turns true.
        ActivityController<ColorDrawActivity> done = colouringPage(id);
        waitFor(done.get()::isFinishing);
        done.pause().stop().destroy();
        return id;
    }

    @Test
    public void savedWorkOpensInThePreviewAndDeleteRemovesIt() throws Exception {
        String id = finishedWork();
        assertTrue(ArtifactFiles.getArtifactFile(id).exists());
        // the colouring page's start of the finish page is not what this test looks at
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity myWorks = Robolectric.buildActivity(Activity.class).setup().get();

        // The launch starts its activity asynchronously, which is why the started intent is waited
        // for.
        new ColorDrawLauncher().launch(myWorks, id, null, false, 1, null, 1, false, 7, null, null, null,
                null, null, null, null);
        Intent[] started = new Intent[1];
        // Assigns through a one-element array because a lambda can only capture effectively final
        // locals.
        waitFor(() -> (started[0] = shadowOf(myWorks).getNextStartedActivity()) != null);
        assertNotNull(started[0]);
        assertEquals(PreviewActivity.class.getName(), started[0].getComponent().getClassName());
        // The preview's parameters arrive as the serializable extra under basep; for this work
        // isComplete must be true.
        PreviewActivity.EnterBaseParam param = (PreviewActivity.EnterBaseParam) started[0].getSerializableExtra("basep");
        assertEquals(id, param.id);
        assertTrue(param.isComplete);

        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, started[0]).setup().get();
        // for a finished work the icon row is restart, delete (see initOpRes); taps count once the
        // entry animation has ended
        ViewGroup actions = preview.findViewById(R.id.l_action);
        // Each poll taps again, and the lambda returns true only once the latest dialog is a
        // BottomConfirmDialog, so a single tap that lands after the animation is enough.
        waitFor(() -> {
            actions.getChildAt(1).performClick();
            return ShadowDialog.getLatestDialog() instanceof BottomConfirmDialog;
        });
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof BottomConfirmDialog);
        // Opening the confirm dialog alone must not close the preview.
        assertFalse(preview.isFinishing());

        // card_btn confirms the delete; idling the main looper lets the deletion and the finish
        // run.
        confirm.findViewById(R.id.card_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(preview.isFinishing());
        assertFalse(ArtifactFiles.getArtifactFile(id).exists());
        // Both the artifact and the finished marker are removed.
        assertFalse(ArtifactFiles.getFinishedFile(id).exists());
    }

    @Test
    public void previewWithoutParametersClosesAtOnce() {
        // An intent with no basep extra at all.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class);

        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();

        assertTrue(preview.isFinishing());
    }
}
