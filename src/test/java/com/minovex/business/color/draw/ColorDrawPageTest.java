/*
 * Runs the colouring page through its controllers on a picture from samplePicture. The tests cover
 * ColorDrawLauncher starting the page, filling every region leading to the finish page and its
 * files, and the hint button spending a tip coin to fill one region of the selected number. They
 * also cover a hint with no coins showing the not-ready toast, and saved progress coming back
 * after a reopening. Every page a test opens is kept in opened and destroyed afterwards. openReady
 * treats the fill view having a selected number as the page being ready.
 */
package com.minovex.business.color.draw;

import static com.minovex.business.ScreenTestSupport.samplePicture;
import static com.minovex.business.ScreenTestSupport.tap;
import static com.minovex.business.ScreenTestSupport.waitFor;
import static com.minovex.business.ScreenTestSupport.whereShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.minovex.business.color.BitmapCacheHelper;
import com.minovex.business.color.draw.finish.FinishAbTest;
import com.minovex.business.color.draw.finish.FinishColoringActivity290;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.pay.CoinManager;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.FillConfig;
import com.minovex.color.fill.data.model.region.FillRegion;
import com.minovex.common.image.ColorDrawLauncher;
import com.minovex.data.image.model.ImageData;
import com.minovex.data.image.model.NumberedRegion;
import com.minovex.notification.TodayOpenPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


/**
 * The colouring page run by its controllers: opened from ColorDrawLauncher, coloured to the end
 * (finish page), hints paid with coins, and progress kept across a reopening.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorDrawPageTest {

    /** Runs the main looper (its clock moving on) until the condition holds or 15 s passed. */

    private static Intent intentFor(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorDrawActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("color_type", 1);
        intent.putExtra("size_type", 1);
        return intent;
    }

    /** The pages opened by a test; each is destroyed after it (a page stays open per picture). */
    private final List<ActivityController<ColorDrawActivity>> opened = new ArrayList<>();

    @After
    public void closePages() {
        for (ActivityController<ColorDrawActivity> controller : opened) {
            // A test that destroyed its own page has already run its lifecycle, so it is skipped
            // here.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** Opens the page and waits until it took its first number (the mediator selects it). */
    private ActivityController<ColorDrawActivity> openReady(Intent intent) throws InterruptedException {
        // setup runs create, start and resume; the controller is recorded before waiting, so
        // closePages destroys it even if the test fails afterwards.
        ActivityController<ColorDrawActivity> controller = Robolectric.buildActivity(ColorDrawActivity.class, intent).setup();
        opened.add(controller);
        ColorDrawActivity activity = controller.get();
        // The wait also ends when the page finishes, so a page that fails to load does not use up
        // the whole wait.
        waitFor(() -> activity.isFinishing() || activity.views.fillColorImage.getSelectedBlockNo() != null);
        return controller;
    }

    /**
     * The page opened with the Hints button shown, as for a player who has opened the main screen
     * before (the splash shows the shop button too).
     */
    private ColorDrawActivity openWithHints(String id) throws InterruptedException {
        // Records today's main-screen open; initHintFlag then reads that state, so calling it
        // after recordMainOpen is what makes the Hints button show on the page opened next.
        TodayOpenPrefs.recordMainOpen();
        MoreHintController.initHintFlag();
        return openReady(intentFor(id)).get();
    }

    /** Fills one region of the selected number and waits until it is recorded; gives the region. */
    private static int fillOneRegion(FillColorImageView fill) throws InterruptedException {
        // Takes the first region that getStepBlocks gives for the selected number and fills it in
        // the selected colour. getFinishStepCnt counts finished fills, so reaching 1 means this
        // fill was recorded.
        int region = fill.getStepBlocks(fill.getSelectedBlockNo(), false).iterator().next();
        int color = fill.getSelectedColor();
        fill.fillRegion(new FillRegion(region, color), color, color);
        waitFor(() -> fill.getFinishStepCnt() == 1);
        return region;
    }

    @Test
    public void launcherOpensTheColouringPage() throws Exception {
        String id = samplePicture();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // the launcher picks the PDF source where the fill engine's override is on (App does
        // that); PdfRenderer doesn't run under Robolectric, so the PNG source is used
        FillConfig.setBaseScale(1);

        // Opening is asynchronous, so the intent it starts from host is polled for below.
        new ColorDrawLauncher().openChecked(host, id, true, 1, 1, false, 1, null,
                null, null, null, null, null, false, false);
        Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the intent found; getNextStartedActivity
        // removes it from the queue, so it is read only once.
        waitFor(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);

        assertNotNull(started[0]);
        assertEquals(ColorDrawActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(id, started[0].getStringExtra("id"));
        // Robolectric does not launch started intents, so the page is built from the captured
        // intent.
        ActivityController<ColorDrawActivity> controller = openReady(started[0]);
        ColorDrawActivity activity = controller.get();
        assertEquals(View.GONE, activity.views.loadingContainer.getVisibility());
        assertNotNull(activity.views.fillColorImage.getSelectedBlockNo());
        assertTrue(activity.views.colorSelectionView.getAdapter().getItemCount() > 0);
    }

    @Test
    public void colouringEveryRegionOpensTheFinishPage() throws Exception {
        String id = samplePicture();
        ColorDrawActivity activity = openReady(intentFor(id)).get();
        FillColorImageView fill = activity.views.fillColorImage;
        ImageData data = ImageData.load(id, ArtifactFiles.colorDataFile(id), 1, 1);
        assertNotNull(data);

        NumberedRegion[] regions = data.getRegions();
        // Fills every region number in its colour directly through fillRegion, without taps; the
        // last of these fills completes the picture.
        for (int c = 0; c < regions.length; c++) {
            int color = Color.parseColor(regions[c].color);
            for (int number : regions[c].numbers) {
                fill.fillRegion(new FillRegion(number, color), color, color);
            }
        }
        waitFor(activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        Class<?> page = FinishAbTest.isFinishPageEnabled() ? FinishColoringActivity290.class : FinishColoringActivity.class;
        assertEquals(page.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("id"));
        assertTrue(ArtifactFiles.getFinishedFile(id).exists());
        // what the finish pages and PreviewActivity read
        assertTrue(ArtifactFiles.getImageFile(id).length() > 0);
        assertTrue(ArtifactFiles.thumbFile(id).length() > 0);
        assertTrue(ArtifactFiles.getArtifactFile(id).length() > 0);
        // A bitmap is also left in BitmapCacheHelper under enter_trans_bitmap_ followed by the id.
        assertNotNull(BitmapCacheHelper.getHolder("enter_trans_bitmap_" + id));
    }

    @Test
    public void hintSpendsACoinAndFillsARegionOfTheSelectedNumber() throws Exception {
        String id = samplePicture();
        // addTips(1) makes sure there is at least one coin; the count is read afterwards, so the
        // check holds whatever balance earlier tests left.
        CoinManager.addTips(1);
        int coins = CoinManager.getTipCount();
        ColorDrawActivity activity = openWithHints(id);
        FillColorImageView fill = activity.views.fillColorImage;
        int selected = fill.getSelectedBlockNo();
        int before = fill.getBlockProgress(selected);
        assertEquals(View.VISIBLE, activity.views.moreHintButton.getVisibility());

        // tap goes through the view's touch path; the hint fills one region of the selected
        // number, so its progress rises by one, for example from 0 to 1, and exactly one coin is
        // spent.
        tap(activity, activity.views.tipsView);
        waitFor(() -> fill.getFinishStepCnt() > 0);

        assertEquals(coins - 1, CoinManager.getTipCount());
        assertEquals(before + 1, fill.getBlockProgress(selected));
    }

    @Test
    public void aTapThatFillsNothingLeavesThePaletteAndHintsFree() throws Exception {
        String id = samplePicture();
        CoinManager.addTips(1);
        int coins = CoinManager.getTipCount();
        ColorDrawActivity activity = openWithHints(id);
        FillColorImageView fill = activity.views.fillColorImage;
        int selected = fill.getSelectedBlockNo();
        int region = fillOneRegion(fill);
        // The 3 s idle lets the first fill settle before the same, already filled region is
        // tapped, a tap that must fill nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        float[] at = whereShown(fill, region);
        tap(activity, fill, at[0], at[1]);
        // Picks the other palette entry: number 1 when 0 is selected, otherwise 0.
        int other = selected == 0 ? 1 : 0;
        // getPairAt(other).second is the adapter position of that number's swatch; tapping its
        // item view selects the number.
        tap(activity, activity.views.colorSelectionView.getRecyclerView()
                .findViewHolderForAdapterPosition(activity.views.colorSelectionView.getAdapter().getPairAt(other).second).itemView);
        assertEquals(other, (int) fill.getSelectedBlockNo());
        tap(activity, activity.views.tipsView);
        // The count reaches 2 only through the hint, one more than the earlier fill, which shows
        // that the tap on the filled region added nothing.
        waitFor(() -> fill.getFinishStepCnt() == 2);

        assertEquals(coins - 1, CoinManager.getTipCount());
        // The hint's region went to the newly selected number, and only the hint cost a coin.
        assertEquals(1, fill.getBlockProgress(other));
    }

    @Test
    public void hintWithoutCoinsAndWithoutVideoFillsNothing() throws Exception {
        String id = samplePicture();
        // The test relies on the tip count being 0 at its start and adds none.
        assertEquals(0, CoinManager.getTipCount());
        ColorDrawActivity activity = openReady(intentFor(id)).get();
        FillColorImageView fill = activity.views.fillColorImage;

        activity.views.tipsView.performClick();
        // With no coin and no video ready, the page answers with a toast; the 2 s idle gives any
        // late fill time to show up before asserting that none happened.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(0, fill.getFinishStepCnt());
        assertEquals(activity.getString(com.paintitfunny.colorbynumber.R.string.pbn_err_msg_tip_video_not_ready),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingAndReopeningKeepsTheProgress() throws Exception {
        String id = samplePicture();
        ActivityController<ColorDrawActivity> first = openReady(intentFor(id));
        FillColorImageView fill = first.get().views.fillColorImage;
        int selected = fill.getSelectedBlockNo();
        fillOneRegion(fill);
        // Removed from opened because it is already destroyed; once it is, its artifact and
        // thumbnail files must exist for the reopening to read.
        first.pause().stop().destroy();
        opened.remove(first);
        assertTrue(ArtifactFiles.getArtifactFile(id).length() > 0);
        assertTrue(ArtifactFiles.thumbFile(id).length() > 0);

        ColorDrawActivity reopened = openReady(intentFor(id)).get();

        // The reopened page restores exactly one finished step, and that step belongs to the
        // number selected the first time.
        assertEquals(1, reopened.views.fillColorImage.getFinishStepCnt());
        assertEquals(1, reopened.views.fillColorImage.getBlockProgress(selected));
    }
}
