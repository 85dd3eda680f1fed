/*
 * Checks ImageCachePreloader in two ways. preload(page) fetches the files of every picture in a
 * server listing into the shared ImageCache in the background. isOutdated compares a downloaded
 * picture's data-file time with the update time stored in the database. setUp clears the cache, so
 * any cache entries come only from this test's own calls. Database work and isOutdated run on
 * separate threads joined before the asserts, because the database refuses calls on the main
 * thread.
 */
package com.minovex.business.color.draw.ImageResource.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minovex.business.color.draw.ImageResource.ImageResourceDownloader;
import com.minovex.business.color.draw.ImageResource.download.DownloadInfo;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.color.util.ColorRegionHelper;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.UpdateImgEntity;
import com.minovex.data.repository.DataRepository;
import com.minovex.library.base.GsonUtil;
import com.minovex.restful.bean.RestfulResponse;
import com.minovex.server.StubGameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A list of pictures from the server puts their files into the image cache, so opening one
 * later fetches little; a picture the server replaced since its download counts as outdated.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageCachePreloaderTest {

    private String baseUrl;

    @Before
    public void setUp() {
        baseUrl = StubGameServer.url();
        ImageCache.getInstance().clear();
    }

    /**
     * Fetches and parses one category's listing from StubGameServer.
     */
    private RestfulResponse page(String category) throws Exception {
        Request request = new Request.Builder().url(baseUrl + "/restful/v1/category/" + category + "/imgs").build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return GsonUtil.fromJson(response.body().string(), RestfulResponse.class);
        }
    }

    /** Asked off the main thread, as the database wants. */
    private static boolean isOutdated(String id) throws InterruptedException {
        // join() completes before the array is read, so the worker thread's write is visible here.
        boolean[] outdated = new boolean[1];
        Thread check = new Thread(() -> outdated[0] = ImageCachePreloader.isOutdated(id));
        check.start();
        check.join();
        return outdated[0];
    }

    @Test
    public void listedPicturesArePutInTheCache() throws Exception {
        RestfulResponse page = page("animals");
        ImgEntity first = page.getData().getImgs().get(0);
        // The sized URL computed from type and sizeType is the key the cache stores under, so the
        // test can check for it directly.
        int[] size = ColorRegionHelper.getSize(first.getType(), first.getSizeType(), true);
        String lineArtUrl = ImageResourceDownloader.sizedUrl(first.getPng(), size);
        // Confirms the first picture's line art is not cached yet, so the later hit comes from
        // preload.
        assertFalse(ImageCache.getInstance().contains(lineArtUrl));

        ImageCachePreloader.preload(page);
        ImgEntity last = page.getData().getImgs().get(page.getData().getImgs().size() - 1);
        String lastUrl = ImageResourceDownloader.sizedUrl(last.getRegion(), size);
        // preload returns before its fetches complete. The loop polls for the last listed
        // picture's region map up to 300 times, 10 ms apart, so it waits at most about 3 s.
        for (int i = 0; i < 300 && !ImageCache.getInstance().contains(lastUrl); i++) {
            Thread.sleep(10);
        }

        assertTrue(ImageCache.getInstance().contains(lineArtUrl));
        // A normal download now reports how many of its files it took from the cache.
        DownloadInfo info = ImageResourceDownloader.getInstance().downloadSync(first, null);
        // line art and region map came from the cache, only the pdf from the server
        assertEquals(2, info.getCachedFiles());
    }

    @Test
    public void pictureReplacedOnTheServerIsOutdated() throws Exception {
        ImgEntity entity = page("animals").getData().getImgs().get(0);
        ImageResourceDownloader.getInstance().downloadSync(entity, null);
        // File times are in milliseconds. A fixed value makes the comparison with the
        // seconds-based update time predictable.
        long downloaded = 1_600_000_000_000L;
        ArtifactFiles.colorDataFile(entity.getId()).setLastModified(downloaded);
        assertFalse(isOutdated(entity.getId()));

        UpdateImgEntity update = new UpdateImgEntity();
        update.setImgId(entity.getId());
        // The update time is in seconds: the data file's time divided by 1000, plus 60. That makes
        // the server's version one minute newer than the download, so isOutdated must now report
        // true.
        update.setUTime(downloaded / 1000 + 60);
        // the database refuses the main thread
        Thread insert = new Thread(() -> DataRepository.getInstance().getDatabase().updateImgDao()
                .insert(Collections.singletonList(update)));
        insert.start();
        insert.join();

        assertTrue(isOutdated(entity.getId()));
    }
}
