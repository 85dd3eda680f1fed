/*
 * Runs the launch-time syncs against StubGameServer and checks what they leave in the Room
 * database, Prefs and local broadcasts. setUp starts the server and registers a receiver that
 * records each "action_user_black_change" action in broadcasts. The syncs finish on other threads
 * and post back to the main looper, so every check goes through await, which polls while advancing
 * that looper. BlackListSync fills black_imgs and "black_version"; ResourceUpdater fills
 * "update_resource_version" and the update table, and ImageCachePreloader then fetches again a
 * picture whose local file is older than its update.
 */
package com.minovex.business.self;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.minovex.business.color.draw.ImageResource.ImageResourceDownloader;
import com.minovex.business.color.draw.ImageResource.cache.ImageCachePreloader;
import com.minovex.business.color.draw.update.ResourceUpdater;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.data.db.ColorDatabase;
import com.minovex.data.db.entities.BlackImgEntity;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.repository.DataRepository;
import com.minovex.library.base.GsonUtil;
import com.minovex.library.base.Prefs;
import com.minovex.restful.bean.RestfulResponse;
import com.minovex.server.StubGameServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Background content sync at launch, against the server stand-in: the blacklist is mirrored into
 * black_imgs (a picture shown again is deleted) and announced; updated picture resources are
 * stored with their version, and an updated picture is fetched anew before it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentSyncJobTest {
    /**
     * The receiver adds to this on the main looper, so it only grows while await idles the looper;
     * the test thread reads it afterwards.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        StubGameServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // Registered on the application's LocalBroadcastManager each time setUp runs, so every
        // test has its own receiver feeding its own list.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("action_user_black_change"));
    }

    /**
     * Polls up to 200 rounds, each a 20 ms real sleep plus 20 ms of simulated main-looper time, so
     * both worker threads and posted callbacks advance; after about 4 s it returns whatever value
     * gives, possibly null, and the caller's assertion fails.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 200 && value.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return value.get();
    }

    /**
     * Sorted so a comparison with a string such as "[bl_hidden]" does not depend on the DAO's row
     * order.
     */
    private static List<String> blackIds(ColorDatabase db) {
        List<String> ids = new ArrayList<>();
        for (BlackImgEntity e : db.getBlackImgDao().getAll()) {
            ids.add(e.getId());
        }
        Collections.sort(ids);
        return ids;
    }

    @Test
    public void blacklistIsMirroredAndAnnounced() throws Exception {
        ColorDatabase db = DataRepository.getInstance().getDatabase();
        // "bl_back" is seeded as an already blacklisted id; after the sync only "bl_hidden"
        // remains, so the server's list replaces the table instead of being added to it.
        BlackImgEntity old = new BlackImgEntity();
        old.setId("bl_back");
        db.getBlackImgDao().insert(Collections.singletonList(old));

        new BlackListSync().sync();
        // Only the broadcast is awaited; the table and version checks below rely on both being
        // written by the time the broadcast arrives.
        await(() -> broadcasts.isEmpty() ? null : broadcasts);

        assertEquals("[action_user_black_change]", broadcasts.toString());
        assertEquals("[bl_hidden]", blackIds(db).toString());
        assertEquals("1600000000", Prefs.getString("black_version"));
    }

    @Test
    public void updatedResourcesAreStoredWithTheirVersion() throws Exception {
        new ResourceUpdater().checkUpdate();
        ColorDatabase db = DataRepository.getInstance().getDatabase();
        // the version is written first, then the list
        assertEquals("1600000000", await(() -> Prefs.getString("update_resource_version")));
        // Polls getById until a row for "p_upd" exists, then requires exactly one row for that
        // picture.
        assertEquals(1, (int) await(() -> db.updateImgDao().getById("p_upd").isEmpty() ? null : db.updateImgDao().getById("p_upd").size()));
    }

    @Test
    public void updatedPictureIsFetchedAgainBeforeItOpens() throws Exception {
        // The picture entity is taken from the server's own category page, so the row inserted
        // below carries the same fields the server reports.
        String page;
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(StubGameServer.url() + "/restful/v1/category/shapes/imgs").build()).execute()) {
            page = response.body().string();
        }
        ImgEntity picture = null;
        for (ImgEntity e : GsonUtil.fromJson(page, RestfulResponse.class).getData().getImgs()) {
            // Keeps the last entry whose id is "p002"; if none matched, picture would stay null.
            picture = "p002".equals(e.getId()) ? e : picture;
        }
        DataRepository.getInstance().getDatabase().imgDao().insertAll(Collections.singletonList(picture));
        // Downloads the picture's files first, so a local colour data file exists before the
        // update check records p002 as updated.
        ImageResourceDownloader.getInstance().downloadSync(picture, null);
        new ResourceUpdater().checkUpdate();
        await(() -> DataRepository.getInstance().getDatabase().updateImgDao().getById("p002").isEmpty() ? null : true);
        // downloaded before the server's update of 1600000000 s
        ArtifactFiles.colorDataFile("p002").setLastModified(1_500_000_000_000L);
        // Cleared so the request check below sees only what preload asks for.
        StubGameServer.requests.clear();

        // preload has to see that the local file is older than the stored update and download p002
        // again before the picture opens.
        ImageCachePreloader.getInstance().preload("p002");

        // Both checks are needed: the request log shows p002.png was asked for, and a modification
        // time above 1_600_000_000_000 ms shows the file was rewritten after the old timestamp was
        // set.
        assertEquals(Boolean.TRUE, await(() -> StubGameServer.requests.toString().contains("p002.png") ? true : null));
        assertEquals(Boolean.TRUE, await(() -> ArtifactFiles.colorDataFile("p002").lastModified() > 1_600_000_000_000L ? true : null));
    }
}
