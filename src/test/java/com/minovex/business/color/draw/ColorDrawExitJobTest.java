/*
 * Follows a back press on the colouring page. The first back shows ExitConfirmDialog, and Continue
 * dismisses it while keeping the page open. The second back skips the prompt and runs the exit
 * step, which, with no interstitial ready, finishes the page with RESULT_OK. The test also checks
 * that no banner was placed, that ColorDrawActivity.isFlagOn is false for the id, and that
 * last_img_draw_change_id in Prefs names the picture. The picture comes from StubGameServer and is
 * stored in the database before the page opens.
 */
package com.minovex.business.color.draw;

import static com.minovex.business.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.repository.DataRepository;
import com.minovex.library.base.GsonUtil;
import com.minovex.library.base.Prefs;
import com.minovex.restful.bean.RestfulResponse;
import com.minovex.server.StubGameServer;
import com.minovex.ui.dialog.ExitConfirmDialog;
import com.paintitfunny.colorbynumber.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Leaving the colouring page: the one-time exit prompt, then the exit interstitial step
 * (no ad ready from the stand-in networks), which closes the page; no banner shows without an
 * ad.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorDrawExitJobTest {

    /**
     * Kept in a field, so close can destroy the page even when an assertion fails partway through.
     */
    private ActivityController<ColorDrawActivity> controller;

    @After
    public void close() {
        // Skipped when the page has already been destroyed.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Fetches the first picture of the shapes category and stores its row from a worker thread,
     * because the database rejects the main thread. It then records the open through
     * DrawStatistics and returns the picture's id.
     */
    private static String samplePicture() throws Exception {
        Request request = new Request.Builder().url(StubGameServer.url() + "/restful/v1/category/shapes/imgs").build();
        RestfulResponse page;
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            page = GsonUtil.fromJson(response.body().string(), RestfulResponse.class);
        }
        ImgEntity entity = page.getData().getImgs().get(0);
        Thread insert = new Thread(() -> DataRepository.getInstance().getDatabase().imgDao()
                .insertAll(Collections.singletonList(entity)));
        insert.start();
        insert.join();
        // tapped in a list, as the library does
        DrawStatistics.onOpenArtwork(entity);
        return entity.getId();
    }

    @Test
    public void backAsksOnceThenTheExitStepClosesThePage() throws Exception {
        DrawStatistics.drawn = false; // no region filled in this process yet
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorDrawActivity.class)
                .putExtra("id", samplePicture()).putExtra("color_type", 1).putExtra("size_type", 1);
        controller = Robolectric.buildActivity(ColorDrawActivity.class, intent).setup();
        ColorDrawActivity activity = controller.get();
        // Waits until the page has selected its first number, which happens once loading is done,
        // or until the page finishes early.
        waitFor(() -> activity.isFinishing() || activity.views.fillColorImage.getSelectedBlockNo() != null);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof ExitConfirmDialog);
        assertTrue(prompt.isShowing());
        // Continue closes the dialog and keeps the page open, as the two asserts after the idle
        // show.
        prompt.findViewById(R.id.tv_continue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        assertFalse(activity.isFinishing());

        // The prompt is one-time, so this back goes straight to the exit step; with no
        // interstitial loaded, that step ends the page.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // The latest dialog is still the first one, so no new dialog was created.
        assertSame("the prompt is not shown a second time", prompt, ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("no banner ad was placed", 0, activity.views.bannerContainer.getChildCount());
        assertFalse(ColorDrawActivity.isFlagOn(activity.getIntent().getStringExtra("id")));
        assertEquals("the library offers to continue it", activity.getIntent().getStringExtra("id"),
                Prefs.getString("last_img_draw_change_id", null));
    }
}
