/*
 * Each test starts from a deleted database file and opens ColorDatabase through open(), which
 * stores the instance in db so tearDown can close it before deleting the file again. The migration
 * tests first write the version 7 schema and rows with plain SQLiteDatabase through
 * createVersion7. Room then finds that older version on open and runs every migration up to 22
 * before any DAO call. The other tests start from an empty version 22 database, write through the
 * DAOs and check what comes back, including ordering, counting bounds and replacement on a
 * repeated key.
 */
package com.minovex.data.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.minovex.data.db.entities.ArtifactEntity;
import com.minovex.data.db.entities.BonusImg;
import com.minovex.data.db.entities.ImgCategoryRef;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.db.entities.PlCacheEntity;
import com.minovex.data.db.entities.ProgressEntity;
import com.minovex.data.db.entities.UnlockRecordEntity;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The database on a real SQLite file: a fresh version 22 database, the upgrade of a version 7
 * database through every migration with its rows kept, and works, progress and unlock records
 * written and read back through the DAOs.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorDatabaseTest {
    /**
     * One file name is shared by open, createVersion7 and both cleanups, so the raw SQLite file
     * and the Room database are the same file.
     */
    private static final String NAME = "color_test.db";

    private Context context;
    private ColorDatabase db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.application;
        // Deleting first means a file left by an earlier failed run cannot give a test old tables
        // or an old version number.
        context.deleteDatabase(NAME);
    }

    @After
    public void tearDown() {
        // db stays null when a test never calls open, so there is nothing to close.
        if (db != null) {
            db.close();
        }
        // The database is closed before the file is deleted, so no open handle is left on a
        // removed file.
        context.deleteDatabase(NAME);
    }

    private ColorDatabase open() {
        // Each call replaces db, so a caller that opens twice must close the first instance
        // itself, as migratedDatabaseReopensWithoutMigrating does. Room refuses queries on the
        // main thread unless allowMainThreadQueries is set, and these tests query directly on the
        // test thread.
        db = ColorDatabase.builder(context, NAME).allowMainThreadQueries().build();
        return db;
    }

    /**
     * The version 7 tables the migrations start from, with a row in each.
     */
    private void createVersion7() {
        // getDatabasePath gives the same path Room opens for NAME. Its parent folder may not exist
        // before the first database is created, so mkdirs runs first.
        File file = context.getDatabasePath(NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // These statements fix the exact version 7 columns the migrations read. Changing a column
        // here changes what the migrations are exercised against.
        old.execSQL("CREATE TABLE `color_imgs` (`id` TEXT NOT NULL, `type` TEXT, `png` TEXT, `pdf` TEXT, `region` TEXT, `colored_urls` TEXT, `categories` TEXT, `day` INTEGER NOT NULL, `access` INTEGER NOT NULL, `publish` INTEGER NOT NULL, `gradient` INTEGER NOT NULL, `center` TEXT, `plans` TEXT, `theme_id` TEXT, `bg_music` TEXT, PRIMARY KEY(`id`))");
        old.execSQL("CREATE TABLE `color_category` (`id` TEXT NOT NULL, `key` TEXT, `name` TEXT, `type` TEXT, `tag` TEXT, `order` INTEGER NOT NULL, `hidden` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        old.execSQL("CREATE TABLE `cate_img_relation` (`img_id` TEXT NOT NULL, `category_id` TEXT NOT NULL, PRIMARY KEY(`img_id`, `category_id`))");
        old.execSQL("CREATE TABLE `img_classify` (`name` TEXT NOT NULL, PRIMARY KEY(`name`))");
        old.execSQL("CREATE TABLE `unlock_record` (`img_id` TEXT NOT NULL, `update_time` INTEGER NOT NULL, PRIMARY KEY(`img_id`))");
        old.execSQL("CREATE TABLE `color_index` (`img_id` TEXT NOT NULL, `color_index` TEXT, PRIMARY KEY(`img_id`))");
        old.execSQL("CREATE TABLE `bonus_record` (`linkId` TEXT, `imgId` TEXT NOT NULL, `sort` INTEGER NOT NULL, PRIMARY KEY(`imgId`))");
        // Only the NOT NULL columns and png get values, so type-specific columns such as pdf and
        // region stay NULL going into the migrations.
        old.execSQL("INSERT INTO color_imgs (id, type, png, day, access, publish, gradient) VALUES (?,?,?,?,?,?,?)",
                new Object[]{"p001", "normal", "http://h/img/p001.png", 0, 1, 1000L, 0});
        old.execSQL("INSERT INTO color_category (id, `key`, name, type, `order`, hidden) VALUES (?,?,?,?,?,?)",
                new Object[]{"animals", "animals", "Animals", "normal", 0, 0});
        old.execSQL("INSERT INTO cate_img_relation (img_id, category_id) VALUES (?,?)", new Object[]{"p001", "animals"});
        old.execSQL("INSERT INTO img_classify (name) VALUES (?)", new Object[]{"Animals"});
        old.execSQL("INSERT INTO unlock_record (img_id, update_time) VALUES (?,?)", new Object[]{"p001", 55L});
        // Two bonus rows share link1, with sorts 5 and 3. After migration b1 must still come first
        // and the gap of 2 must remain.
        old.execSQL("INSERT INTO bonus_record (linkId, imgId, sort) VALUES (?,?,?)", new Object[]{"link1", "b1", 5});
        old.execSQL("INSERT INTO bonus_record (linkId, imgId, sort) VALUES (?,?,?)", new Object[]{"link1", "b2", 3});
        // setVersion writes SQLite's user_version. Room reads it on open, so it runs the
        // migrations from 7 instead of creating a fresh schema.
        old.setVersion(7);
        old.close();
    }

    private static boolean hasTable(SupportSQLiteDatabase sql, String table) {
        // Table names in sqlite_master are unique, so the count is 0 or 1 and 1 means the table
        // exists.
        Cursor c = sql.query("select count(0) from sqlite_master where type='table' and name=?", new Object[]{table});
        try {
            // The finally block closes the cursor even when moveToFirst or getInt throws.
            return c.moveToFirst() && c.getInt(0) == 1;
        } finally {
            c.close();
        }
    }

    @Test
    public void freshDatabaseHasVersion22AndEveryTable() {
        // Building the database does not open the file. getWritableDatabase forces Room to create
        // or migrate it, so the version can be read.
        SupportSQLiteDatabase sql = open().getOpenHelper().getWritableDatabase();
        assertEquals(22, sql.getVersion());
        // Every table name keyed in ColorDatabase_Impl.COLUMNS must exist after creation, so a
        // table added to that map without a creation path fails here.
        for (String table : ColorDatabase_Impl.COLUMNS.keySet()) {
            assertTrue(table, hasTable(sql, table));
        }
        // A query on an empty table gives an empty list, not null.
        assertTrue(db.myWorkDao().getAll().isEmpty());
    }

    @Test
    public void version7MigratesTo22AndKeepsRows() {
        createVersion7();
        SupportSQLiteDatabase sql = open().getOpenHelper().getWritableDatabase();
        assertEquals(22, sql.getVersion());

        // 7 -> 8 moved the bonus records over, the offset kept their order, and dropped the old table
        assertFalse(hasTable(sql, "bonus_record"));
        // b1 had sort 5 and b2 sort 3, and b1 still comes first. Only the order and the gap of 2
        // are checked, because the migration offset shifts the absolute values.
        List<BonusImg> bonus = db.categoryDao().getBonusImgs();
        assertEquals(2, bonus.size());
        assertEquals("b1", bonus.get(0).getImgId());
        assertEquals(2, bonus.get(0).getSort() - bonus.get(1).getSort());
        // Two version 7 rows shared link1, yet only one link row exists, so the move keeps each
        // link id once.
        Cursor links = sql.query("select link_id from bonus_linkid");
        assertEquals(1, links.getCount());
        links.close();

        // the picture survived and got the defaults of the added columns
        ImgEntity img = db.imgDao().getByIds(new String[]{"p001"}).get(0);
        assertEquals("http://h/img/p001.png", img.getPng());
        // The old type value "normal" comes back through getSizeType.
        assertEquals("normal", img.getSizeType());
        // bg_title did not exist at version 7, so the column added later is NULL for the old row.
        assertNull(img.getBg_title());
        assertEquals(1, img.getAccess());
        // 8 -> 9 emptied the picture/category refs; the category itself stays, alias defaulted
        assertTrue(db.categoryDao().queryImgs("animals", 40, 0).isEmpty());
        assertEquals("Animals", db.categoryDao().queryAll().get(0).getName());
        // The alias column added by a migration defaults to an empty string, not NULL.
        assertEquals("", db.categoryDao().queryAll().get(0).getAlias());
        // The category names come from the old img_classify row.
        assertEquals(Collections.singletonList("Animals"), db.categoryDao().getCategoryNames());
        // The old update_time value 55 is read back as the unlock time.
        assertEquals(55L, db.unlockRecordDao().getByIds(new String[]{"p001"}).get(0).getUnlockTime());

        // tables created by later migrations take writes
        MyWorkEntity work = new MyWorkEntity();
        work.setId("p001");
        work.setType(1);
        work.setState(2);
        work.setLastModified(150);
        // State 2 counts as finished, so this one work gives a count of 1.
        db.myWorkDao().insert(work);
        assertEquals(1, db.myWorkDao().countFinished());
        PlCacheEntity cache = new PlCacheEntity();
        cache.setUrl("http://h/list");
        cache.setCacheFileName("list.json");
        cache.setCacheFileMd5("00");
        cache.setExpireTime(10);
        db.plCacheDao().insert(cache);
        // The expiry test is strict: expireTime 10 is before 11 but not before 10.
        assertEquals(1, db.plCacheDao().getExpiredBefore(11).size());
        assertTrue(db.plCacheDao().getExpiredBefore(10).isEmpty());
    }

    @Test
    public void migratedDatabaseReopensWithoutMigrating() {
        createVersion7();
        // This first open runs the migrations. The close that follows is needed because open
        // replaces db and tearDown closes only the last instance.
        open().getOpenHelper().getWritableDatabase();
        db.close();
        // The second open finds version 22 already set, runs no migration, and the migrated unlock
        // row is still there.
        assertEquals(1, open().unlockRecordDao().getAll().size());
    }

    @Test
    public void myWorksAreSavedAndReadBack() {
        open();
        MyWorkEntity a = new MyWorkEntity();
        a.setId("a");
        a.setType(2);
        a.setState(2);
        a.setArtifact("file:///a.png");
        a.setLastModified(100);
        // The int array round-trips through its column intact. b never sets one, so b reads back
        // null rather than an empty array.
        a.setLotLv(new int[]{1, 3});
        a.setProgress(100);
        a.setQuotes("q");
        a.setBgm("song");
        MyWorkEntity b = new MyWorkEntity();
        b.setId("b");
        b.setType(1);
        b.setState(1);
        b.setLastModified(200);
        b.setProgress(40);
        db.myWorkDao().insertAll(Arrays.asList(a, b));

        MyWorkEntity readA = db.myWorkDao().getById("a").get(0);
        assertEquals(2, readA.getType());
        assertEquals("file:///a.png", readA.getArtifact());
        assertArrayEquals(new int[]{1, 3}, readA.getLotLv());
        assertEquals("song", readA.getBgm());
        assertNull(db.myWorkDao().getById("b").get(0).getLotLv());
        // newest first, without the excluded id
        List<MyWorkEntity> others = db.myWorkDao().getNotInIds(new String[]{"x"});
        assertEquals("b", others.get(0).getId());
        assertEquals("a", others.get(1).getId());
        assertEquals(1, db.myWorkDao().countFinished());
        // a finished at 100, so the range starting at 100 includes it and the one starting at 101
        // does not. b is state 1 and never counts.
        assertEquals(1, db.myWorkDao().countFinishedBetween(100, 200));
        assertEquals(0, db.myWorkDao().countFinishedBetween(101, 300));

        // Another DAO reads the same row, and its artifact comes back as url.
        List<ArtifactEntity> summaries = db.myWorkSummaryDao().getSummariesByIds(new String[]{"a"});
        assertEquals("file:///a.png", summaries.get(0).getUrl());
        assertEquals(100, summaries.get(0).getProgress());

        // a second save of the same id overwrites it whole
        b.setState(2);
        // Inserting an id that already exists replaces the whole row, so b now counts as finished
        // too.
        db.myWorkDao().insert(b);
        assertEquals(2, db.myWorkDao().countFinished());
        // deleteById returns the number of rows removed, and existsById gives 1 or 0 for the id.
        assertEquals(1, db.myWorkDao().deleteById("a"));
        assertEquals(0, db.myWorkDao().existsById("a"));
        assertEquals(1, db.myWorkDao().existsById("b"));
    }

    @Test
    public void progressKeepsOneRecordPerList() {
        open();
        ProgressEntity first = new ProgressEntity();
        // setType and setProgressType write the same field, as do setImageId and setPaintId;
        // getImgId reads p2 back. The second record has the same type 10 and pack1, so it replaces
        // the first, and the daily type 5 record makes two rows.
        first.setType(10);
        first.setPackId("pack1");
        first.setImageId("p1");
        first.setTimestamp(1);
        db.progressDao().insert(first);
        ProgressEntity second = new ProgressEntity();
        second.setProgressType(10);
        second.setPackId("pack1");
        second.setPaintId("p2");
        second.setUpdateTime(2);
        db.progressDao().insert(second);
        ProgressEntity daily = new ProgressEntity();
        daily.setType(5);
        daily.setTime(3);
        db.progressDao().insert(daily);

        List<ProgressEntity> all = db.progressDao().getAll();
        assertEquals(2, all.size());
        assertEquals(5, all.get(0).getType());
        assertEquals("p2", all.get(1).getImgId());
        assertEquals("pack1", all.get(1).getPackId());
    }

    @Test
    public void unlockRecordsAndCategoryPagesReadBack() {
        open();
        UnlockRecordEntity record = new UnlockRecordEntity();
        record.setId("p2");
        record.setUnlockTime(77);
        db.unlockRecordDao().insert(Collections.singletonList(record));
        // "none" has no row, so only p2 comes back.
        assertEquals(77, db.unlockRecordDao().getByIds(new String[]{"p2", "none"}).get(0).getUnlockTime());

        ImgEntity img = new ImgEntity();
        img.setId("p2");
        img.setPng("http://h/img/{size}/{size}/p2.png");
        img.setColoredUrls(new String[]{"http://h/c.png"});
        img.setGradient(true);
        ImgEntity.BelongingCategory pack = new ImgEntity.BelongingCategory();
        pack.setId("pack9");
        // These categories are stored on the picture row itself, separate from the ref table that
        // queryImgs joins through.
        img.setCategories(new ImgEntity.BelongingCategory[]{pack});
        ImgCategoryRef ref = new ImgCategoryRef();
        ref.setImgId("p2");
        ref.setCategoryId("animals");
        // Deleting the old refs, inserting the new ref and inserting the picture commit together,
        // so a reader never sees the ref without its picture. Deleting first keeps a repeated save
        // from failing on the ref's key.
        db.runInTransaction(() -> {
            db.categoryDao().deleteRefs(new String[]{"p2"}, new String[]{"animals"});
            db.categoryDao().insertRefs(Collections.singletonList(ref));
            db.imgDao().insertAll(Collections.singletonList(img));
        });
        List<ImgEntity> page = db.categoryDao().queryImgs("animals", 40, 0);
        assertEquals(1, page.size());
        ImgEntity read = page.get(0);
        assertEquals("http://h/img/256/256/p2.png", read.getThumbPng(256));
        assertEquals("http://h/c.png", read.getColoredUrls()[0]);
        assertEquals("pack9", read.getCategories()[0].getId());
        assertTrue(read.isGradient());
        // The third argument works as an offset here: skipping one of one matching rows leaves
        // nothing.
        assertTrue(db.categoryDao().queryImgs("animals", 40, 1).isEmpty());
    }
}
