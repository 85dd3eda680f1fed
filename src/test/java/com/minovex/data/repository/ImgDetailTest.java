/*
 * Starts StubGameServer, builds a DataRepository on the application context, and asks it for
 * picture details. Each answer is a Pair of a failure reason and the picture. The test then checks
 * from a worker thread that the unknown id is not stored.
 */
package com.minovex.data.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.core.util.Pair;

import com.minovex.data.db.entities.ImgEntity;
import com.minovex.server.StubGameServer;

import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A picture's detail comes from the server's /restful/v1/img/{id}; an id the server does not know
 * gives a reason and no picture, so the picture counts as missing.
 */
@RunWith(RobolectricTestRunner.class)
public class ImgDetailTest {

    private DataRepository repository;

    @After
    public void tearDown() {
        if (repository != null) {
            repository.getDatabase().close();
        }
        // Deleting the file after the repository's database is closed lets the next test start
        // without this test's rows.
        RuntimeEnvironment.application.deleteDatabase("color_database");
    }

    @Test
    public void detailOfKnownAndUnknownPictures() throws Exception {
        // The server is started before the repository is built and any request is made.
        StubGameServer.start();
        repository = new DataRepository(RuntimeEnvironment.application);

        Pair<String, ImgEntity> known = repository.requestImgDetail("p001", null);
        // On success the reason slot is null; on failure the picture slot is null.
        assertNull(known.first);
        assertEquals("p001", known.second.getId());
        assertTrue(known.second.getPng().endsWith("/img/p001.png"));

        Pair<String, ImgEntity> unknown = repository.requestImgDetail("nope", null);
        assertNotNull(unknown.first);
        assertNull(unknown.second);

        // the database is read off the main thread, as the screens do
        boolean exists = Executors.newSingleThreadExecutor()
                .submit(() -> repository.checkImageExists("nope").blockingFirst()).get();
        // The failed detail request stored nothing, so the unknown id does not exist.
        assertEquals(false, exists);
    }
}
