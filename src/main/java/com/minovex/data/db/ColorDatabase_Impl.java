/*
 * Implements ColorDatabase by hand, in the shape Room looks for in a database implementation. It
 * provides an open helper whose delegate creates, drops, opens and validates tables, along with an
 * invalidation tracker, a table-clearing routine and lazily made DAOs. Two static lists drive all
 * of it: CREATE_TABLES runs in order on a new file, and COLUMNS, keyed by table name, is what gets
 * validated after a migration, dropped, cleared and tracked. The identity hash written at creation
 * must match the one the helper expects on later opens. Room loads the class reflectively from
 * ColorDatabase's name, so renaming or moving either class breaks opening.
 */
package com.minovex.data.db;

import android.database.Cursor;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.minovex.data.db.dao.BlackImgDao;
import com.minovex.data.db.dao.BlackImgDao_Impl;
import com.minovex.data.db.dao.CategoryDao;
import com.minovex.data.db.dao.CategoryDao_Impl;
import com.minovex.data.db.dao.ColorIndexDao;
import com.minovex.data.db.dao.ColorIndexDao_Impl;
import com.minovex.data.db.dao.ImgDao;
import com.minovex.data.db.dao.ImgDao_Impl;
import com.minovex.data.db.dao.MyWorkDao;
import com.minovex.data.db.dao.MyWorkDaoImpl;
import com.minovex.data.db.dao.MyWorkSummaryDao;
import com.minovex.data.db.dao.MyWorkSummaryDaoImpl;
import com.minovex.data.db.dao.OrderDao;
import com.minovex.data.db.dao.OrderDao_Impl;
import com.minovex.data.db.dao.PlCacheDao;
import com.minovex.data.db.dao.PlCacheDao_Impl;
import com.minovex.data.db.dao.ProgressDao;
import com.minovex.data.db.dao.ProgressDao_Impl;
import com.minovex.data.db.dao.UnlockRecordDao;
import com.minovex.data.db.dao.UnlockRecordDao_Impl;
import com.minovex.data.db.dao.UpdateImgDao;
import com.minovex.data.db.dao.UpdateImgDao_Impl;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The database class as Room's processor would generate it for ColorDatabase: the version 22
 * tables, their validation after a migration, and the DAOs (the first-commit MyWorkDaoImpl and
 * MyWorkSummaryDaoImpl among them). Room finds it by name ("ColorDatabase" + "_Impl").
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ColorDatabase_Impl extends ColorDatabase {

    /**
     * CREATE statements of version 22, in creation order. Tables a migration creates use the
     * migration's own statement, so fresh and migrated databases agree.
     */
    static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS `color_imgs` (`id` TEXT NOT NULL, `type` TEXT, `png` TEXT, `pdf` TEXT, `region` TEXT, `colored_urls` TEXT, `categories` TEXT, `day` INTEGER NOT NULL, `access` INTEGER NOT NULL, `publish` INTEGER NOT NULL, `gradient` INTEGER NOT NULL, `center` TEXT, `plans` TEXT, `theme_id` TEXT, `bg_music` TEXT, `thumbnail` TEXT, `sizeType` TEXT DEFAULT 'normal', `zip_file` TEXT, `gif` TEXT, `quotes` TEXT, `line` TEXT, `bg_title` TEXT, `bg_description` TEXT, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `color_category` (`id` TEXT NOT NULL, `key` TEXT, `name` TEXT, `type` TEXT, `tag` TEXT, `order` INTEGER NOT NULL, `hidden` INTEGER NOT NULL, `alias` TEXT DEFAULT '', `split_flag` INTEGER NOT NULL DEFAULT 0, `origin_id` TEXT, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `cate_img_relation` (`img_id` TEXT NOT NULL, `category_id` TEXT NOT NULL, PRIMARY KEY(`img_id`, `category_id`))",
            "CREATE TABLE IF NOT EXISTS `img_classify` (`name` TEXT NOT NULL, `source_id` TEXT DEFAULT '', PRIMARY KEY(`name`))",
            "CREATE TABLE IF NOT EXISTS `unlock_record` (`img_id` TEXT NOT NULL, `update_time` INTEGER NOT NULL, PRIMARY KEY(`img_id`))",
            "CREATE TABLE IF NOT EXISTS `color_index` (`img_id` TEXT NOT NULL, `color_index` TEXT, PRIMARY KEY(`img_id`))",
            "CREATE TABLE IF NOT EXISTS `bonus_imgs` (`img_id` TEXT NOT NULL, `sort` INTEGER NOT NULL, PRIMARY KEY(`img_id`))",
            "CREATE TABLE IF NOT EXISTS `bonus_linkid` (`link_id` TEXT NOT NULL, PRIMARY KEY(`link_id`))",
            "CREATE TABLE IF NOT EXISTS `sync_up_task_cache` (`id` TEXT NOT NULL, `cache_file_key` TEXT, `task_type` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `extra_data` TEXT, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `mywork_imgs` (`id` TEXT NOT NULL, `type` INTEGER NOT NULL, `state` INTEGER NOT NULL, `artifact` TEXT, `lastModified` INTEGER NOT NULL, `sizeType` INTEGER NOT NULL DEFAULT 1, `lotLv` TEXT, `progress` INTEGER NOT NULL DEFAULT -1, `quotes` TEXT, `line` TEXT, `bgm` TEXT, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `user_progress_cache` (`id` TEXT NOT NULL, `progress` TEXT NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `img_anl_cache` (`id` TEXT NOT NULL, `show_state` INTEGER NOT NULL, `finish_state` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `pl_cache` (`url` TEXT NOT NULL, `relate_business_type` INTEGER NOT NULL, `relate_business_id` TEXT, `cache_file_name` TEXT NOT NULL, `cache_file_md5` TEXT NOT NULL, `cache_file_length` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `expire_time` INTEGER NOT NULL, PRIMARY KEY(`url`))",
            "CREATE TABLE IF NOT EXISTS `pay_orders` (`orderId` TEXT NOT NULL, `goodsId` TEXT, `status` TEXT, `time` INTEGER NOT NULL, `retryCount` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`orderId`))",
            "CREATE TABLE IF NOT EXISTS `shared_achieve_analyze` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ach_id` TEXT)",
            "CREATE TABLE IF NOT EXISTS `deeplink_analyze` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `linkId` TEXT NOT NULL, `imgId` TEXT)",
            "CREATE TABLE IF NOT EXISTS `img_watermark`(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `imgId` TEXT)",
            "CREATE TABLE IF NOT EXISTS `black_imgs` (`show` INTEGER NOT NULL, `uTime` INTEGER NOT NULL, `img_id` TEXT NOT NULL, PRIMARY KEY(`img_id`))",
            "CREATE TABLE IF NOT EXISTS `update_imgs` (`img_id` TEXT NOT NULL, `uTime` INTEGER NOT NULL, PRIMARY KEY(`img_id`))",
            "CREATE TABLE IF NOT EXISTS `theme_discount` (`id` TEXT NOT NULL, `totalTime` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `discount` INTEGER NOT NULL, PRIMARY KEY(`id`))",
    };

    /**
     * The columns every version 22 table must have, checked after each migration.
     */
    static final Map<String, String[]> COLUMNS = new LinkedHashMap<>();

    static {
        // Each table here mirrors one statement in CREATE_TABLES, in the same order. A table
        // missing here is created but never validated, dropped, cleared or tracked, and a column
        // missing here is never checked.
        COLUMNS.put("color_imgs", new String[]{"id", "type", "png", "pdf", "region", "colored_urls", "categories", "day", "access", "publish", "gradient", "center", "plans", "theme_id", "bg_music", "thumbnail", "sizeType", "zip_file", "gif", "quotes", "line", "bg_title", "bg_description"});
        COLUMNS.put("color_category", new String[]{"id", "key", "name", "type", "tag", "order", "hidden", "alias", "split_flag", "origin_id"});
        COLUMNS.put("cate_img_relation", new String[]{"img_id", "category_id"});
        COLUMNS.put("img_classify", new String[]{"name", "source_id"});
        COLUMNS.put("unlock_record", new String[]{"img_id", "update_time"});
        COLUMNS.put("color_index", new String[]{"img_id", "color_index"});
        COLUMNS.put("bonus_imgs", new String[]{"img_id", "sort"});
        COLUMNS.put("bonus_linkid", new String[]{"link_id"});
        COLUMNS.put("sync_up_task_cache", new String[]{"id", "cache_file_key", "task_type", "create_time", "extra_data"});
        // mywork_imgs has no create time, kind or name column, which is why LocalDataModel keeps
        // those values in work.json.
        COLUMNS.put("mywork_imgs", new String[]{"id", "type", "state", "artifact", "lastModified", "sizeType", "lotLv", "progress", "quotes", "line", "bgm"});
        COLUMNS.put("user_progress_cache", new String[]{"id", "progress"});
        COLUMNS.put("img_anl_cache", new String[]{"id", "show_state", "finish_state"});
        COLUMNS.put("pl_cache", new String[]{"url", "relate_business_type", "relate_business_id", "cache_file_name", "cache_file_md5", "cache_file_length", "update_time", "expire_time"});
        COLUMNS.put("pay_orders", new String[]{"orderId", "goodsId", "status", "time", "retryCount"});
        COLUMNS.put("shared_achieve_analyze", new String[]{"id", "ach_id"});
        COLUMNS.put("deeplink_analyze", new String[]{"id", "type", "linkId", "imgId"});
        COLUMNS.put("img_watermark", new String[]{"id", "imgId"});
        COLUMNS.put("black_imgs", new String[]{"show", "uTime", "img_id"});
        COLUMNS.put("update_imgs", new String[]{"img_id", "uTime"});
        COLUMNS.put("theme_discount", new String[]{"id", "totalTime", "startTime", "discount"});
    }

    // Written into room_master_table at creation and passed as both the expected and the legacy
    // hash. Room compares it with the stored value when it opens the file and refuses a file whose
    // stored hash matches neither, so changing it without a version step locks out existing
    // databases.
    private static final String IDENTITY_HASH = "minovex-color-database-v22";

    // One field per DAO, volatile so that the unlocked first check in each accessor sees an
    // instance that another thread fully created.
    private volatile MyWorkDao _myWorkDao;
    private volatile MyWorkSummaryDao _myWorkSummaryDao;
    private volatile PlCacheDao _plCacheDao;
    private volatile CategoryDao _categoryDao;
    private volatile ImgDao _imgDao;
    private volatile ColorIndexDao _colorIndexDao;
    private volatile UnlockRecordDao _unlockRecordDao;
    private volatile BlackImgDao _blackImgDao;
    private volatile UpdateImgDao _updateImgDao;
    private volatile OrderDao _orderDao;
    private volatile ProgressDao _progressDao;

    // Room calls this while initialising the database with the builder's configuration; the helper
    // it returns does not open the file until first use.
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate carries VERSION. RoomOpenHelper calls createAllTables and then onCreate on
        // a new file, runs the migrations and then onValidateSchema on an older one, and calls
        // onOpen every time.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(VERSION) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Statements run in array order with IF NOT EXISTS, so a table already there is
                // left as it is.
                for (String sql : CREATE_TABLES) {
                    _db.execSQL(sql);
                }
                // Room's own bookkeeping table; the fixed row id is the row Room reads the hash
                // from.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops only the tables listed in COLUMNS, then lets callbacks react to the
                // destructive migration.
                for (String table : COLUMNS.keySet()) {
                    _db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
                // mCallbacks holds the builder's callbacks and is null when none were added.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Each registered callback runs after the tables exist, so onCreate callbacks can
                // seed data.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database is stored first, so the tracker set-up and the callbacks that
                // follow work on the database this instance now holds.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Nothing extra happens before or after the migration steps.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            /**
             * After the migrations, every table must be there with every column; the first gap
             * found is reported and Room stops.
             */
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Only the presence of each listed column name is checked; types, nullability,
                // keys, indexes and extra columns are not compared. Example: a mywork_imgs without
                // bgm fails with a message naming mywork_imgs, this class, "Expected column: bgm",
                // and the column set found.
                for (Map.Entry<String, String[]> table : COLUMNS.entrySet()) {
                    // A missing table reads back as an empty set, so it fails at its first listed
                    // column.
                    Set<String> found = readColumns(_db, table.getKey());
                    for (String column : table.getValue()) {
                        if (!found.contains(column)) {
                            return new RoomOpenHelper.ValidationResult(false, table.getKey()
                                    + "(" + ColorDatabase_Impl.class.getName() + ").\n Expected column: "
                                    + column + "\n Found: " + found);
                        }
                    }
                }
                // Every table passed, so Room goes on to open the database.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        // The configuration's name is null for an in-memory database, and the SQLite helper then
        // opens the database in memory.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory given to Room builds the actual SQLite helper, with the Room callback above
        // handling create, upgrade and open.
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    /**
     * The column names of a table; empty when the table does not exist.
     */
    static Set<String> readColumns(SupportSQLiteDatabase db, String table) {
        // The result is a HashSet, so the Found list in a failure message is not in table order.
        Set<String> columns = new HashSet<>();
        Cursor cursor = db.query("PRAGMA table_info(`" + table + "`)");
        try {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(nameIndex));
            }
        } finally {
            // The cursor is closed in finally, so a failed read still frees it.
            cursor.close();
        }
        return columns;
    }

    // Room calls this while the instance is being constructed, and it takes the table names from
    // COLUMNS at that point.
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views, so both maps are empty.
        final Map<String, String> _shadowTablesMap = new java.util.HashMap<>(0);
        final Map<String, Set<String>> _viewTables = new java.util.HashMap<>(0);
        // Every COLUMNS table is tracked, so observers of any of them are told when it changes.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables,
                COLUMNS.keySet().toArray(new String[0]));
    }

    // Empties every COLUMNS table but keeps the schema, including room_master_table, so the
    // identity check still passes on the next open.
    @Override
    public void clearAllTables() {
        // Room's main-thread check; it passes when main-thread queries were allowed, as create
        // allows them.
        super.assertNotMainThread();
        // This opens the file if it was not open yet.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All deletes run in one transaction, so either every listed table is emptied or none
            // is.
            super.beginTransaction();
            for (String table : COLUMNS.keySet()) {
                _db.execSQL("DELETE FROM `" + table + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a FULL checkpoint copies the write-ahead log into the
            // main file so that VACUUM can then shrink it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM fails inside a transaction, so it is skipped when the connection is still in
            // one, for example when the caller had opened an outer transaction.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public MyWorkDao myWorkDao() {
        // Double-checked creation: the fast path reads the volatile field without a lock, and only
        // the first callers lock on this database, where one of them creates the DAO. Every
        // accessor below follows the same pattern with its own field.
        if (_myWorkDao != null) {
            return _myWorkDao;
        }
        synchronized (this) {
            if (_myWorkDao == null) {
                // MyWorkDaoImpl and MyWorkSummaryDaoImpl are named without the _Impl suffix that
                // the other DAOs use.
                _myWorkDao = new MyWorkDaoImpl(this);
            }
            return _myWorkDao;
        }
    }

    @Override
    public MyWorkSummaryDao myWorkSummaryDao() {
        if (_myWorkSummaryDao != null) {
            return _myWorkSummaryDao;
        }
        synchronized (this) {
            if (_myWorkSummaryDao == null) {
                // This DAO shares the database with MyWorkDao; LocalDataModel.getByIds reads work
                // summaries through it.
                _myWorkSummaryDao = new MyWorkSummaryDaoImpl(this);
            }
            return _myWorkSummaryDao;
        }
    }

    @Override
    public PlCacheDao plCacheDao() {
        if (_plCacheDao != null) {
            return _plCacheDao;
        }
        synchronized (this) {
            if (_plCacheDao == null) {
                _plCacheDao = new PlCacheDao_Impl(this);
            }
            return _plCacheDao;
        }
    }

    @Override
    public CategoryDao categoryDao() {
        if (_categoryDao != null) {
            return _categoryDao;
        }
        synchronized (this) {
            if (_categoryDao == null) {
                _categoryDao = new CategoryDao_Impl(this);
            }
            return _categoryDao;
        }
    }

    @Override
    public ImgDao imgDao() {
        if (_imgDao != null) {
            return _imgDao;
        }
        synchronized (this) {
            if (_imgDao == null) {
                _imgDao = new ImgDao_Impl(this);
            }
            return _imgDao;
        }
    }

    @Override
    public ColorIndexDao colorIndexDao() {
        if (_colorIndexDao != null) {
            return _colorIndexDao;
        }
        synchronized (this) {
            if (_colorIndexDao == null) {
                _colorIndexDao = new ColorIndexDao_Impl(this);
            }
            return _colorIndexDao;
        }
    }

    @Override
    public UnlockRecordDao unlockRecordDao() {
        if (_unlockRecordDao != null) {
            return _unlockRecordDao;
        }
        synchronized (this) {
            if (_unlockRecordDao == null) {
                _unlockRecordDao = new UnlockRecordDao_Impl(this);
            }
            return _unlockRecordDao;
        }
    }

    @Override
    public BlackImgDao getBlackImgDao() {
        if (_blackImgDao != null) {
            return _blackImgDao;
        }
        synchronized (this) {
            if (_blackImgDao == null) {
                _blackImgDao = new BlackImgDao_Impl(this);
            }
            return _blackImgDao;
        }
    }

    @Override
    public UpdateImgDao updateImgDao() {
        if (_updateImgDao != null) {
            return _updateImgDao;
        }
        synchronized (this) {
            if (_updateImgDao == null) {
                _updateImgDao = new UpdateImgDao_Impl(this);
            }
            return _updateImgDao;
        }
    }

    @Override
    public OrderDao getOrderDao() {
        if (_orderDao != null) {
            return _orderDao;
        }
        synchronized (this) {
            if (_orderDao == null) {
                _orderDao = new OrderDao_Impl(this);
            }
            return _orderDao;
        }
    }

    @Override
    public ProgressDao progressDao() {
        if (_progressDao != null) {
            return _progressDao;
        }
        synchronized (this) {
            if (_progressDao == null) {
                // progressDao comes last both in ColorDatabase and here; a new DAO needs an
                // abstract method there plus a field and an accessor here.
                _progressDao = new ProgressDao_Impl(this);
            }
            return _progressDao;
        }
    }
}
