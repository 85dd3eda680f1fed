/*
 * Checks the finish pages that the colouring page opens once a picture is fully coloured.
 * finishIntent first opens ColorDrawActivity so the picture's data file is written, and reads the
 * regions from that file. It then saves every region as filled in its own colour, reopens the
 * page, and captures the intent that page starts as it finishes. Each test builds a finish
 * activity from that intent and polls with waitFor until the views settle, because the celebration
 * and loading run asynchronously. Native graphics mode is needed so that bitmaps and screenshots
 * hold real pixels to compare.
 */
package com.minovex.business.color.draw;

import static com.minovex.business.ScreenTestSupport.samplePicture;
import static com.minovex.business.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.minovex.App;
import com.minovex.StartApp;
import com.minovex.business.color.draw.finish.FinishColoringActivity290;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.color.util.ColorRegionHelper;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.data.model.BlockCenter;
import com.minovex.color.fill.data.model.region.FillRegion;
import com.minovex.data.image.model.ImageData;
import com.minovex.data.image.model.NumberedRegion;
import com.paintitfunny.colorbynumber.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;


/**
 * The finish page as the colouring page opens it for a completed picture: its celebration
 * ends in the save/share/continue actions and "continue" leaves it (no exit ad ready); a page
 * opened without a picture closes at once.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinishColoringJobTest {

    /**
     * Runs before every test so that each activity built here behaves as if the app had come up
     * through its splash screen.
     */
    @Before
    public void splashRan() {
        ((App) RuntimeEnvironment.getApplication()).markExitStarted();
    }

    /**
     * Opens the colouring page for the picture's non-PDF source.
     */
    private static ActivityController<ColorDrawActivity> colouringPage(String id) {
        return colouringPage(id, false);
    }

    /**
     * setup() drives create, start and resume, so the page has begun loading by the time this
     * returns. The extras color_type 1 and size_type 1 match the arguments later passed to
     * ImageData.load.
     */
    private static ActivityController<ColorDrawActivity> colouringPage(String id, boolean pdf) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorDrawActivity.class)
                .putExtra("id", id).putExtra("color_type", 1).putExtra("size_type", 1).putExtra("is_use_pdf", pdf);
        return Robolectric.buildActivity(ColorDrawActivity.class, intent).setup();
    }

    /** The finish page's intent, as the colouring page starts it for a picture coloured to the end. */
    private static Intent finishIntent() throws Exception {
        return finishIntent(false);
    }

    /**
     * The first open must get past loading, shown by a hidden loading container or by the page
     * finishing, before ImageData.load can read the data file. That page is destroyed before the
     * fill is saved, so only the second page is alive when the finished state is read.
     */
    private static Intent finishIntent(boolean pdf) throws Exception {
        String id = samplePicture();
        ActivityController<ColorDrawActivity> first = colouringPage(id, pdf);
        waitFor(() -> first.get().views.loadingContainer.getVisibility() == View.GONE || first.get().isFinishing());
        first.pause().stop().destroy();
        ImageData data = ImageData.load(id, ArtifactFiles.colorDataFile(id), 1, 1);
        // Flattens every number of every region into its own FillRegion. For example, a region
        // with numbers {1, 2} yields two entries, both carrying that region's parsed colour.
        List<FillRegion> all = new ArrayList<>();
        for (NumberedRegion region : data.getRegions()) {
            for (int number : region.numbers) {
                all.add(new FillRegion(number, Color.parseColor(region.color)));
            }
        }
        ColorRegionHelper.saveRegions(id, all);
        // With every region saved as filled, this second page finishes on its own.
        // getNextStartedActivity then returns the intent it started, or null if it started none,
        // which the tests check.
        ColorDrawActivity done = colouringPage(id, pdf).get();
        waitFor(done::isFinishing);
        return shadowOf(done).getNextStartedActivity();
    }

    @Test
    public void celebrationEndsInTheActionsAndContinueLeavesThePage() throws Exception {
        Intent intent = finishIntent();
        assertNotNull(intent);
        assertEquals(FinishColoringActivity.class.getName(), intent.getComponent().getClassName());

        // The bottom action bar only becomes visible once the celebration has run to its end.
        FinishColoringActivity page = Robolectric.buildActivity(FinishColoringActivity.class, intent).setup().get();
        View actions = page.findViewById(R.id.bottomView);
        waitFor(() -> actions.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, actions.getVisibility());

        // the replay shows the picture: each region in its colour at its number's place
        String id = intent.getStringExtra("id");
        ImageData data = ImageData.load(id, ArtifactFiles.colorDataFile(id), 1, 1);
        FillColorImageView fill = page.findViewById(R.id.fillColorImageView);
        // A one-element array lets the lambda store its last poll's result for the assertion,
        // since a lambda cannot assign a local variable.
        boolean[] shown = new boolean[1];
        for (NumberedRegion region : data.getRegions()) {
            // The region's first number keys its BlockCenter in the colour map, in the coordinates
            // of the 256 px line art.
            BlockCenter center = data.getColorMap().get(region.numbers.iterator().next());
            waitFor(() -> {
                Bitmap layer = fill.getEditedBitmap();
                // The scale maps line-art coordinates onto the edited bitmap. For example, a 512
                // px wide layer gives a scale of 2, so a centre at (40, 60) is read at pixel (80,
                // 120).
                float scale = layer.getWidth() / 256f;
                return shown[0] = layer.getPixel((int) (center.x * scale), (int) (center.y * scale))
                        == Color.parseColor(region.color);
            });
            assertTrue("the replay shows region " + region.numbers + " in its colour", shown[0]);
        }

        // Idling the main looper runs the work posted by the click before the page's finishing
        // state and result are checked.
        page.findViewById(R.id.tvContinue).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    /**
     * A picture coloured from its PDF: the screen shows each region in its colour on the finish
     * page, and on the older finish page (A/B finish_page off) once its celebration has played.
     */
    @Test
    public void finishPagesShowThePdfPictureInItsColours() throws Exception {
        // Reuses the PDF picture's finish intent but redirects it to FinishColoringActivity290.
        Intent intent = finishIntent(true).setClass(RuntimeEnvironment.getApplication(), FinishColoringActivity290.class);
        Activity page = Robolectric.buildActivity(FinishColoringActivity290.class, intent).setup().get();
        String id = intent.getStringExtra("id");
        // once the thumbnail gives way to the fill view, the picture fills the view
        View thumb = page.findViewById(R.id.thumbImageView);
        boolean[] shown = new boolean[1];
        // Both conditions are retried together: the screenshot is only meaningful after the
        // thumbnail has been hidden.
        waitFor(() -> shown[0] = thumb.getVisibility() == View.GONE && showsColours(page, id));
        assertTrue("the finish page shows the picture in its colours", shown[0]);

        // The same intent, pointed back at FinishColoringActivity, checks the other page with the
        // same picture.
        intent.setClass(RuntimeEnvironment.getApplication(), FinishColoringActivity.class);
        Activity older = Robolectric.buildActivity(FinishColoringActivity.class, intent).setup().get();
        View actions = older.findViewById(R.id.bottomView);
        waitFor(() -> shown[0] = actions.getVisibility() == View.VISIBLE && showsColours(older, id));
        assertTrue("the older finish page shows the picture in its colours", shown[0]);
    }

    /** Whether a screenshot shows each region's colour at its number's place (in the 256 px line art's pixels). */
    private static boolean showsColours(Activity page, String id) {
        FillColorImageView fill = page.findViewById(R.id.fillColorImageView);
        ImageData data = ImageData.load(id, ArtifactFiles.colorDataFile(id), 1, 1);
        int[] at = new int[2];
        // Gives the fill view's offset in the window, so view coordinates can be turned into
        // screenshot pixels.
        fill.getLocationInWindow(at);
        Bitmap screen = screenshot(page);
        for (NumberedRegion region : data.getRegions()) {
            BlockCenter center = data.getColorMap().get(region.numbers.iterator().next());
            // Multiplying before dividing keeps integer precision. A 768 px wide view at window x
            // 0 puts a centre x of 100 at pixel 100 * 768 / 256 = 300.
            if (screen.getPixel(at[0] + center.x * fill.getWidth() / 256, at[1] + center.y * fill.getHeight() / 256)
                    != Color.parseColor(region.color)) {
                // A single mismatch is enough to return false, so waitFor simply polls again.
                return false;
            }
        }
        return true;
    }

    /**
     * Saves the activity's screen with StartApp.save and decodes the file back into a bitmap. Any
     * checked exception is rethrown as an AssertionError, which lets this be called from inside
     * the waitFor lambda.
     */
    private static Bitmap screenshot(Activity page) {
        try {
            return BitmapFactory.decodeFile(StartApp.save(page, "finish-pdf").getPath());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void pageWithoutAPictureClosesAtOnce() {
        // The intent carries no extras, so there is no picture id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinishColoringActivity.class);

        FinishColoringActivity page = Robolectric.buildActivity(FinishColoringActivity.class, intent).setup().get();

        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        // The page reports its closing with the pbn_err_app_already_closed string as a toast.
        assertEquals(page.getString(R.string.pbn_err_app_already_closed), ShadowToast.getTextOfLatestToast());
    }
}
