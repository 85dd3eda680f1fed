/*
 * Declares the Room database: its entities, version, type converters and DAO accessors, plus
 * static helpers that build it. builder attaches every migration so Room can walk an old file
 * forward step by step to VERSION. create adds the app's settings and an optional callback, and
 * each call builds a new instance. ColorDatabase_Impl supplies the tables and DAOs and validates
 * the columns after migrating.
 */
package com.minovex.data.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;

import com.minovex.data.db.dao.BlackImgDao;
import com.minovex.data.db.dao.CategoryDao;
import com.minovex.data.db.dao.ColorIndexDao;
import com.minovex.data.db.dao.ImgDao;
import com.minovex.data.db.dao.MyWorkDao;
import com.minovex.data.db.dao.MyWorkSummaryDao;
import com.minovex.data.db.dao.OrderDao;
import com.minovex.data.db.dao.PlCacheDao;
import com.minovex.data.db.dao.ProgressDao;
import com.minovex.data.db.dao.UnlockRecordDao;
import com.minovex.data.db.dao.UpdateImgDao;
import com.minovex.data.db.entities.BlackImgEntity;
import com.minovex.data.db.entities.BonusImg;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.db.entities.CategoryEntity2;
import com.minovex.data.db.entities.ColorIndexEntity;
import com.minovex.data.db.entities.HistoryOrderEntity;
import com.minovex.data.db.entities.ImgCategoryRef;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.db.entities.PlCacheEntity;
import com.minovex.data.db.entities.UnlockRecordEntity;
import com.minovex.data.db.entities.UpdateImgEntity;
import com.minovex.data.repository.migrations.Migration10To11;
import com.minovex.data.repository.migrations.Migration11To12;
import com.minovex.data.repository.migrations.Migration12To13;
import com.minovex.data.repository.migrations.Migration13To14;
import com.minovex.data.repository.migrations.Migration14To15;
import com.minovex.data.repository.migrations.Migration15To16;
import com.minovex.data.repository.migrations.Migration16To17;
import com.minovex.data.repository.migrations.Migration17To18;
import com.minovex.data.repository.migrations.Migration18To19;
import com.minovex.data.repository.migrations.Migration19To20;
import com.minovex.data.repository.migrations.Migration20To21;
import com.minovex.data.repository.migrations.Migration21To22;
import com.minovex.data.repository.migrations.Migration7To8;
import com.minovex.data.repository.migrations.Migration8To9;
import com.minovex.data.repository.migrations.Migration9To10;

/**
 * The app's database, version 22. Its tables are created by ColorDatabase_Impl (written the way
 * Room's processor writes it) and reached from version 7 on through the migrations in
 * data/repository/migrations. Open it with {@link #create}.
 */
@Database(entities = {ImgEntity.class, CategoryEntity.class, ImgCategoryRef.class,
        CategoryEntity2.class, UnlockRecordEntity.class, ColorIndexEntity.class, BonusImg.class,
        MyWorkEntity.class, PlCacheEntity.class, HistoryOrderEntity.class, BlackImgEntity.class,
        UpdateImgEntity.class}, version = ColorDatabase.VERSION, exportSchema = false)
@TypeConverters(Converters.class)
public abstract class ColorDatabase extends RoomDatabase {

    // Used as the @Database version and by ColorDatabase_Impl's open helper; if no chain of
    // migrations reaches a new value from an existing file's version, Room cannot open that file.
    public static final int VERSION = 22;

    // File name under the app's database directory, used by create.
    public static final String NAME = "color_database";

    /**
     * Every step from 7 to 22, in order.
     */
    public static Migration[] migrations() {
        // Room picks steps by each Migration's start and end versions, so an older file runs every
        // step from its version up to 22 in sequence; if no chain reaches 22, Room throws on open.
        return new Migration[]{new Migration7To8(), new Migration8To9(), new Migration9To10(),
                new Migration10To11(), new Migration11To12(), new Migration12To13(),
                new Migration13To14(), new Migration14To15(), new Migration15To16(),
                new Migration16To17(), new Migration17To18(), new Migration18To19(),
                new Migration19To20(), new Migration20To21(), new Migration21To22()};
    }

    /**
     * A builder of the database file name (null for an in-memory database) with all migrations.
     * A version older than 7 has no migration, so Room stops with an error there.
     */
    public static RoomDatabase.Builder<ColorDatabase> builder(Context context, String name) {
        // A null name gives an in-memory database that is lost when closed; any other name gives a
        // file of that name.
        RoomDatabase.Builder<ColorDatabase> builder = name == null
                ? Room.inMemoryDatabaseBuilder(context, ColorDatabase.class)
                : Room.databaseBuilder(context, ColorDatabase.class, name);
        // The migrations go on both kinds of builder; an in-memory database is always created at
        // VERSION, so it never uses them.
        return builder.addMigrations(migrations());
    }

    /**
     * The app's database. Screens such as the daily feed read it on the main thread, so main-thread
     * queries are allowed.
     */
    public static ColorDatabase create(Context context, RoomDatabase.Callback callback) {
        // Using the application context keeps the database from holding on to whichever activity
        // or service asked for it.
        RoomDatabase.Builder<ColorDatabase> builder = builder(context.getApplicationContext(), NAME)
                .allowMainThreadQueries();
        // The callback is optional; when one is given, Room calls its onCreate and onOpen through
        // ColorDatabase_Impl's delegate.
        if (callback != null) {
            builder.addCallback(callback);
        }
        // Each call builds a new instance with its own open helper, so the caller keeps the
        // result.
        return builder.build();
    }

    // Each DAO accessor returns one cached instance per database, created on the first call in
    // ColorDatabase_Impl.
    public abstract MyWorkDao myWorkDao();

    public abstract MyWorkSummaryDao myWorkSummaryDao();

    public abstract PlCacheDao plCacheDao();

    public abstract CategoryDao categoryDao();

    public abstract ImgDao imgDao();

    public abstract ColorIndexDao colorIndexDao();

    public abstract UnlockRecordDao unlockRecordDao();

    public abstract BlackImgDao getBlackImgDao();

    public abstract UpdateImgDao updateImgDao();

    public abstract OrderDao getOrderDao();

    public abstract ProgressDao progressDao();
}
