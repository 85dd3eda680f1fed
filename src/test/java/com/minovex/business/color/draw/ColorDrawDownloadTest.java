/*
 * Opens ColorDrawActivity for a picture whose database row exists but whose files are not
 * prepared, and checks the download path. The page fetches the picture from StubGameServer, hides
 * the loading view, fills the palette, and the fill engine can then colour a region. An id the
 * server does not know makes the page finish instead. The picture's entry is taken from the
 * server's shapes category with OkHttp and inserted from a worker thread, and only then is the
 * page opened with that id.
 */
package com.minovex.business.color.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.minovex.business.color.draw.ImageResource.ImageResourceManager;
import com.minovex.business.color.draw.ImageResource.cache.ImageCache;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.repository.DataRepository;
import com.minovex.library.base.GsonUtil;
import com.minovex.restful.bean.RestfulResponse;
import com.minovex.server.StubGameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Opening a picture that is not on the device: the colouring page downloads it from the
 * (stand-in) server and then shows it with its palette; a picture the server doesn't know ends
 * the page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorDrawDownloadTest {

    /**
     * Alternates 20 ms of main-looper clock with 5 ms of real sleep, so work on background threads
     * can post its results. It gives up after 500 rounds (about 10 s of looper time) and then
     * drains what is left, so callers assert the condition afterwards instead of trusting the
     * wait.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the page's intent with the id and type extras and runs create through resume.
     */
    private static ActivityController<ColorDrawActivity> open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorDrawActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("color_type", 1);
        intent.putExtra("size_type", 1);
        return Robolectric.buildActivity(ColorDrawActivity.class, intent).setup();
    }

    @Test
    public void pictureIsDownloadedFromTheServerAndOpened() throws Exception {
        String baseUrl = StubGameServer.url();
        // Cleared so the picture cannot come from a bitmap an earlier test left in memory.
        ImageCache.getInstance().clear();
        Request request = new Request.Builder().url(baseUrl + "/restful/v1/category/shapes/imgs").build();
        RestfulResponse page;
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            page = GsonUtil.fromJson(response.body().string(), RestfulResponse.class);
        }
        ImgEntity entity = page.getData().getImgs().get(0);
        String id = entity.getId();
        // the database refuses the main thread
        Thread insert = new Thread(() -> DataRepository.getInstance().getDatabase().imgDao()
                .insertAll(Collections.singletonList(entity)));
        // join makes the insert finish before the page is opened and looks for the row.
        insert.start();
        insert.join();
        // Not prepared yet, so the page has to take the download path.
        assertFalse(ImageResourceManager.isPrepared(id, false));

        ActivityController<ColorDrawActivity> controller = open(id);
        ColorDrawActivity activity = controller.get();

        // Stops on either outcome; the asserts below tell a loaded page from one that ended.
        waitFor(() -> activity.views.loadingContainer.getVisibility() == View.GONE || activity.isFinishing());

        assertFalse(activity.isFinishing());
        assertTrue(ImageResourceManager.isPrepared(id, false));
        assertEquals(View.GONE, activity.views.loadingContainer.getVisibility());
        assertTrue(activity.views.colorSelectionView.getAdapter().getItemCount() > 0);

        // the downloaded region map is read by the engine: number 1 (colour 0) of p002 is filled
        assertEquals("p002", id);
        // Selects number 0 with colour #E74C3C and taps at (128, 127); fillAt returning true shows
        // that the point lies in a region of that number, and the progress count of 1 arrives
        // asynchronously.
        activity.views.fillColorImage.selectBlock(0, Color.parseColor("#E74C3C"));
        assertTrue(activity.views.fillColorImage.fillAt(128, 127));
        waitFor(() -> activity.views.fillColorImage.getBlockProgress(0) == 1);
        assertEquals(1, activity.views.fillColorImage.getBlockProgress(0));
        controller.pause().stop().destroy();
    }

    @Test
    public void unknownPictureEndsThePage() throws Exception {
        // Only starts the server; the id opened below is not among its pictures.
        StubGameServer.url();
        ActivityController<ColorDrawActivity> controller = open("not_on_server");
        ColorDrawActivity activity = controller.get();

        waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertFalse(ImageResourceManager.isPrepared("not_on_server", false));
    }
}
