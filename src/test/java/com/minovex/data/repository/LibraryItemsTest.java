/*
 * Fills the database with four pictures and their bonus rows, then reads the bonus list back in
 * pages of two with a black list. All database work runs on one worker thread, off the main
 * thread, and get() waits for it. tearDown closes the database, stops the worker and deletes the
 * file.
 */
package com.minovex.data.repository;

import static org.junit.Assert.assertEquals;

import com.minovex.business.library.bonus.LibraryItem;
import com.minovex.data.db.entities.BonusImg;
import com.minovex.data.db.entities.ImgEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The bonus list reads its pages from the database, highest sort first, without the black-listed
 * pictures, even when the black list has empty slots.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryItemsTest {

    /**
     * A single thread keeps the inserts and the page reads in order.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private DataRepository repository;

    @After
    public void tearDown() {
        if (repository != null) {
            repository.getDatabase().close();
        }
        worker.shutdownNow();
        RuntimeEnvironment.application.deleteDatabase("color_database");
    }

    @Test
    public void pagesLeaveOutBlackListedPictures() throws Exception {
        repository = new DataRepository(RuntimeEnvironment.application);
        List<String> ids = worker.submit(() -> {
            List<ImgEntity> imgs = new ArrayList<>();
            List<BonusImg> bonus = new ArrayList<>();
            // Pictures p1 to p4 get a sort equal to their number, so highest sort first is p4, p3,
            // p2, p1.
            for (int i = 1; i <= 4; i++) {
                ImgEntity img = new ImgEntity();
                img.setId("p" + i);
                imgs.add(img);
                BonusImg b = new BonusImg();
                b.setImgId("p" + i);
                b.setSort(i);
                bonus.add(b);
            }
            repository.getDatabase().imgDao().insertAll(imgs);
            repository.getDatabase().categoryDao().insertBonusImgs(bonus);

            List<String> out = new ArrayList<>();
            // The first page starts at 0 and the second at 2, two items each.
            for (int start = 0; start < 4; start += 2) {
                // The black list holds p3 and an empty slot, which must not break the filter.
                // Black-listed pictures are removed from a page without refilling it: page one p4,
                // p3 becomes [p4], and page two stays [p2, p1].
                for (LibraryItem item : repository.loadLibraryItems(start, 2, new String[]{"p3", null})) {
                    out.add(item.imgEntity.getId());
                }
            }
            return out;
        }).get();
        assertEquals("[p4, p2, p1]", ids.toString());
    }
}
