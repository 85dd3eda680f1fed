/*
 * Downloads pictures listed by StubGameServer through ImageResourceDownloader.downloadSync, then
 * inspects the resulting files, the parsed ImageData and the DownloadInfo counters. Each entity
 * comes from the category listing fetched over OkHttp and parsed with Gson. setUp clears the
 * shared ImageCache singleton, so cache hits can only come from downloads made earlier in the same
 * test. The failure cases change a fetched entity's id and one field, expect an IOException, and
 * then check that nothing for that id counts as prepared.
 */
package com.minovex.business.color.draw.ImageResource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.BitmapFactory;

import com.minovex.business.color.draw.ImageResource.cache.ImageCache;
import com.minovex.business.color.draw.ImageResource.download.DownloadInfo;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.image.model.ImageData;
import com.minovex.library.base.GsonUtil;
import com.minovex.restful.bean.RestfulResponse;
import com.minovex.server.StubGameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloading a picture of the stand-in server: its files land where the colouring page reads
 * them, its data file is the engine's format, and a second download comes from the image cache.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageResourceDownloaderTest {

    private String baseUrl;

    @Before
    public void setUp() {
        // Read fresh before each test rather than kept between tests.
        baseUrl = StubGameServer.url();
        ImageCache.getInstance().clear();
    }

    /** The server's picture p001 as the category page lists it. */
    static ImgEntity serverPicture(String baseUrl, String id) throws IOException {
        Request request = new Request.Builder().url(baseUrl + "/restful/v1/category/animals/imgs").build();
        // try-with-resources closes the response, and with it its body, once the JSON has been
        // read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            RestfulResponse page = GsonUtil.fromJson(response.body().string(), RestfulResponse.class);
            for (ImgEntity entity : page.getData().getImgs()) {
                if (id.equals(entity.getId())) {
                    return entity;
                }
            }
        }
        throw new AssertionError("no picture " + id + " on the server");
    }

    @Test
    public void pictureFilesAndDataFileAreWritten() throws Exception {
        ImgEntity entity = serverPicture(baseUrl, "p001");
        // Establishes that p001 starts out not prepared, so the later isPrepared checks prove this
        // download's effect.
        assertFalse(ImageResourceManager.isPrepared("p001", false));

        DownloadInfo info = ImageResourceDownloader.getInstance().downloadSync(entity, null);

        assertEquals(ArtifactFiles.getRegionFile("p001"), info.getLineArtFile());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the image header is read, so the width can be checked
        // without decoding any pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(info.getLineArtFile().getAbsolutePath(), bounds);
        assertEquals(256, bounds.outWidth);
        // Both variants of the origin file, for the false and the true flag, must be written and
        // non-empty.
        assertTrue(ArtifactFiles.getOriginFile("p001", false).length() > 0);
        assertTrue(ArtifactFiles.getOriginFile("p001", true).length() > 0);
        assertTrue(info.getDownloadedBytes() > 0);

        // ImageData.load parses the written data file. Four regions and four colour-map entries
        // are expected, with the first region in #E74C3C covering number 1.
        ImageData data = ImageData.load("p001", ArtifactFiles.colorDataFile("p001"), 1, 1);
        assertNotNull(data);
        assertEquals(4, data.getRegions().length);
        assertEquals("#E74C3C", data.getRegions()[0].color);
        assertTrue(data.getRegions()[0].numbers.contains(1));
        assertEquals(4, data.getColorMap().size());
        // After the download, the picture counts as prepared for both flag values.
        assertTrue(ImageResourceManager.isPrepared("p001", false));
        assertTrue(ImageResourceManager.isPrepared("p001", true));
    }

    @Test
    public void secondDownloadComesFromTheCache() throws Exception {
        ImgEntity entity = serverPicture(baseUrl, "p002");
        ImageResourceDownloader.getInstance().downloadSync(entity, null);
        // Deleting the region file and the data file forces the second download to write them
        // again. The counters then show that nothing was fetched and three files came from the
        // cache.
        ArtifactFiles.getRegionFile("p002").delete();
        ArtifactFiles.colorDataFile("p002").delete();

        DownloadInfo again = ImageResourceDownloader.getInstance().downloadSync(entity, null);

        assertEquals(0, again.getDownloadedBytes());
        assertEquals(3, again.getCachedFiles());
        assertTrue(ImageResourceManager.isPrepared("p002", false));
    }

    @Test
    public void pictureWithoutColourPlanIsRefusedAndLeavesNoDataFile() throws Exception {
        ImgEntity entity = serverPicture(baseUrl, "p001");
        // A fresh id keeps this attempt's files apart from p001's. With no colour plan, no data
        // file may be written.
        entity.setId("noplan");
        entity.setPlans(null);
        try {
            ImageResourceDownloader.getInstance().downloadSync(entity, null);
            fail("a picture without colour plan was downloaded");
        } catch (IOException expected) {
            // refused
        }
        assertFalse(ArtifactFiles.colorDataFile("noplan").exists());
    }

    @Test
    public void missingFileOnTheServerFailsTheDownload() throws Exception {
        ImgEntity entity = serverPicture(baseUrl, "p001");
        entity.setId("gone");
        // Points the region map at a file the server does not have, which makes the download fail
        // with an IOException.
        entity.setRegion(baseUrl + "/img/gone_region.png");
        try {
            ImageResourceDownloader.getInstance().downloadSync(entity, null);
            fail("a missing region map was accepted");
        } catch (IOException expected) {
            // the server answers 404
        }
        assertFalse(ImageResourceManager.isPrepared("gone", false));
    }
}
