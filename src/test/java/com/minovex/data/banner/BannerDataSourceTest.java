/*
 * Round-trips a BannerDataSource through GsonUtil JSON, then calls load, which keeps only banners
 * whose picPath file exists on disk and returns them as BannerItem. The banner files come from a
 * TemporaryFolder: kept is created and gone is only a path, so the test controls which pictures
 * exist. A source with no banners, or whose pictures are all missing, reports isEmpty.
 */
package com.minovex.data.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minovex.library.base.GsonUtil;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The banner cache keeps its banners and language through its JSON form, and a banner whose
 * downloaded picture is gone is not shown.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerDataSourceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Banner banner(String id, File pic, BannerLink link) {
        Banner banner = new Banner();
        banner.setId(id);
        banner.setLink(link);
        banner.setPicPath(pic.getAbsolutePath());
        banner.setUrl("http://127.0.0.1/img/" + id + ".png");
        return banner;
    }

    @Test
    public void cacheJsonKeepsBannersAndBannersWithoutPictureAreDropped() throws Exception {
        // newFile creates an empty file on disk, while gone.png is never created.
        File kept = folder.newFile("kept.png");
        File gone = new File(folder.getRoot(), "gone.png");
        BannerDataSource source = new BannerDataSource();
        source.setLanguage("en");
        source.setBanners(new Banner[]{
                banner("b1", kept, new BannerLink(BannerLink.Type.ImageDetail, "p001", null)),
                banner("b2", gone, new BannerLink(BannerLink.Type.Home, null, null))});

        BannerDataSource read = GsonUtil.fromJson(GsonUtil.toJson(source), BannerDataSource.class);
        assertEquals("en", read.getLanguage());
        // Before load, both banners survive the JSON round trip, including b2 whose picture is
        // missing.
        assertEquals(2, read.getBanners().length);
        // The link's enum type and its value are also serialized.
        assertEquals(BannerLink.Type.ImageDetail, read.getBanners()[0].getLink().type);
        assertEquals("p001", read.getBanners()[0].getLink().value);

        // load drops b2 because gone.png does not exist, which leaves one banner.
        read.load();
        assertFalse(read.isEmpty());
        assertEquals(1, read.getBanners().length);
        // After load, getBanners holds BannerItem entries whose local path is taken from picPath.
        BannerItem item = read.getBanners()[0];
        assertEquals("b1", item.getId());
        assertEquals(kept.getAbsolutePath(), item.getLocalPath());

        // A source that was never given banners is empty.
        assertTrue(new BannerDataSource().isEmpty());
        BannerDataSource allGone = new BannerDataSource();
        allGone.setBanners(new Banner[]{banner("b3", gone, null)});
        allGone.load();
        assertTrue(allGone.isEmpty());
    }
}
