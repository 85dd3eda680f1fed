/*
 * Moves the schema from version 13 to 14 by adding a progress column to mywork_imgs and creating
 * the pl_cache table. Each executed statement is logged, and a failure is printed and rethrown.
 */
package com.minovex.data.repository.migrations;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.debug.log.Logger;

public class Migration13To14 extends Migration {

    public Migration13To14() {
        super(13, 14);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // SQLite accepts a NOT NULL added column only with a non-null default, so every existing
        // row starts with progress -1.
        String sql1 = "ALTER TABLE mywork_imgs ADD COLUMN progress integer not null default -1";
        Logger.d("Migration13_14", sql1);
        try {
            database.execSQL(sql1);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        // url is the primary key, so pl_cache holds at most one row per url; IF NOT EXISTS makes
        // the statement do nothing when the table already exists.
        String sql2 = "CREATE TABLE IF NOT EXISTS `pl_cache` (`url` TEXT NOT NULL, "
                + "`relate_business_type` INTEGER NOT NULL, "
                + "`relate_business_id` TEXT, `cache_file_name` TEXT NOT NULL, "
                + "`cache_file_md5` TEXT NOT NULL, `cache_file_length` INTEGER NOT NULL, "
                + "`update_time` INTEGER NOT NULL, `expire_time` INTEGER NOT NULL, PRIMARY KEY(`url`))";
        Logger.d("Migration13_14", sql2);
        try {
            database.execSQL(sql2);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        // Only logged; the old table is not dropped.
        String sql3 = "DROP TABLE IF EXISTS `img_download_cache`";
        Logger.d("Migration13_14", sql3);
    }
}
