/*
 * Checks JigsawPackLoader on the topic_jigsaw topic. Page 0 yields one pack, jig1, with four
 * non-null pieces, and page 1 yields an empty list and sets isNoMoreData. The loader's callback
 * stores its results in the test's fields, and load polls those fields while idling the main
 * looper.
 */
package com.minovex.business.daily.jgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.minovex.library.base.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A jigsaw topic of the stand-in server loads as packs of four pieces; a page past the end ends
 * paging.
 */
@RunWith(RobolectricTestRunner.class)
public class JigsawPackLoaderTest {
    /**
     * Results of the last loader callback; answered is cleared before each request and set only by
     * the callback.
     */
    private List<BusinessJgsBean> packs;
    private boolean answered;
    private boolean hasData;

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.application);
    }

    private void load(JigsawPackLoader loader, int page) throws InterruptedException {
        answered = false;
        loader.loadPage(page);
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        // Polls for up to 20 seconds. Each pass idles the main looper so callbacks posted to it
        // run, then sleeps 20 ms so background work can progress.
        while (!answered && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("no answer", answered);
    }

    @Test
    public void jigsawPackHasFourPieces() throws InterruptedException {
        JigsawPackLoader loader = new JigsawPackLoader("topic_jigsaw", (list, name, ok) -> {
            packs = list;
            hasData = ok;
            answered = true;
        });

        load(loader, 0);
        assertTrue(hasData);
        assertEquals(1, packs.size());
        assertEquals("jig1", packs.get(0).packId);
        for (int i = 0; i < 4; i++) {
            assertNotNull(packs.get(0).pieces[i]);
        }

        load(loader, 1);
        assertTrue(packs.isEmpty());
        assertTrue(loader.isNoMoreData());
    }
}
