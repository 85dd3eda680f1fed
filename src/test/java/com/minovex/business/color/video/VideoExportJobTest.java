/*
 * Runs the video export helper on a finished picture and watches the text of its label. setUp
 * grants storage permissions and places a progress view and a label in an activity's content.
 * finishedWork opens the colouring page once to unpack the sample's data, saves every region as
 * filled, and clears the started activities so only the helper's own starts are seen. The main
 * test records every label change and waits for the generate text; the export ends with loading
 * off and nothing shared. A second test uses an id with no files, which ends the same way.
 */
package com.minovex.business.color.video;

import static com.minovex.business.ScreenTestSupport.samplePicture;
import static com.minovex.business.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.color.util.ColorRegionHelper;
import com.minovex.business.tiktok.widget.TiktokProgressView;
import com.minovex.business.videoshare.TiktokVideoShareHelper;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;


/**
 * The time-lapse video of a finished picture (the finish/preview pages' video button,
 * TiktokVideoShareHelper over BaseVideoExporter). The video maker's stand-in has no encoder: the
 * export loads the picture's data, runs the making with progress and then reports the failure,
 * after which the button is back to "generate" and nothing is shared.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoExportJobTest {

    private Activity activity;
    private TiktokProgressView progressView;
    private TextView label;

    @Before
    public void setUp() {
        // Granted first because the export writes under public Downloads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The progress view and label are attached to the activity's content so the helper updates
        // views that are on screen.
        FrameLayout parent = new FrameLayout(activity);
        progressView = new TiktokProgressView(activity);
        label = new TextView(activity);
        parent.addView(progressView);
        parent.addView(label);
        activity.setContentView(parent);
    }

    /** A picture whose files are on the device and whose every region is coloured. */
    private static String finishedWork() throws Exception {
        String id = samplePicture();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorDrawActivity.class)
                .putExtra("id", id).putExtra("color_type", 1).putExtra("size_type", 1);
        ActivityController<ColorDrawActivity> page = Robolectric.buildActivity(ColorDrawActivity.class, intent).setup();
        // Waiting until the loading overlay hides or the page finishes makes sure the colour data
        // file exists before it is read.
        waitFor(() -> page.get().findViewById(R.id.loadingContainer).getVisibility() != android.view.View.VISIBLE
                || page.get().isFinishing());
        // Unlike the preview test, the page is not reopened; the saved regions alone make the
        // picture finished for the export.
        page.pause().stop().destroy();
        ImageData data = ImageData.load(id, ArtifactFiles.colorDataFile(id), 1, 1);
        List<FillRegion> all = new ArrayList<>();
        for (NumberedRegion region : data.getRegions()) {
            // Each number of a region becomes a fill in that region's colour, covering the whole
            // picture.
            for (int number : region.numbers) {
                all.add(new FillRegion(number, Color.parseColor(region.color)));
            }
        }
        ColorRegionHelper.saveRegions(id, all);
        // Clears the intents the colouring page started, so the later no-share assertion sees only
        // the helper's.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return id;
    }

    @Test
    public void exportRunsAndEndsInTheMakersFailureWithNothingShared() throws Exception {
        String id = finishedWork();
        TiktokVideoShareHelper helper = new TiktokVideoShareHelper(activity, progressView, label, 2);

        List<String> labels = new ArrayList<>();
        // afterTextChanged collects every label value in order, so the first and last values can
        // be compared after the wait.
        label.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                labels.add(s.toString());
            }
        });

        // The request is accepted and then runs asynchronously, reporting its state only through
        // the label.
        assertTrue(helper.requestExport(id, 1, 1, null, false));
        String generate = activity.getString(R.string.pbn_gen_video);
        // The generate text comes after the progress text, so seeing it means the export has
        // ended.
        waitFor(() -> labels.contains(generate));

        // "generating" while the data loads and the video is made, then back to "generate"
        assertEquals(activity.getString(R.string.pbn_gen_video_progress), labels.get(0));
        assertEquals(generate, labels.get(labels.size() - 1));
        assertFalse(helper.isLoading());
        // The existence of the video folder is the test's evidence that the export got as far as
        // making the video.
        assertTrue("the data loaded and the maker was started", new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "PaintByNumber/video").isDirectory());
        assertNull("no video to share", shadowOf(activity).getNextStartedActivity());
        // Releases the helper at the end of the test.
        helper.destroy();
    }

    @Test
    public void pictureWithoutItsVideoLayersEndsAsALoadError() throws Exception {
        TiktokVideoShareHelper helper = new TiktokVideoShareHelper(activity, progressView, label, 2);

        // The request is accepted even for an id with no files; the failure only shows as the
        // label going back to generate.
        assertTrue(helper.requestExport("never_downloaded", 1, 1, null, false));
        waitFor(() -> label.getText().toString().equals(activity.getString(R.string.pbn_gen_video)));

        assertFalse(helper.isLoading());
        assertEquals(activity.getString(R.string.pbn_gen_video), label.getText().toString());
        // No activity was started, so nothing was shared.
        assertNull(shadowOf(activity).getNextStartedActivity());
        helper.destroy();
    }
}
