/*
 * Moves the schema from version 19 to 20 by creating theme_discount and then adding split_flag and
 * origin_id to color_category. The three statements run in order, and any failure is printed and
 * rethrown, so the later steps are skipped.
 */
package com.minovex.data.repository.migrations;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.debug.log.Logger;

public class Migration19To20 extends Migration {

    public Migration19To20() {
        super(19, 20);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // id is the primary key; totalTime, startTime and discount are all required integers.
        String sql1 = "CREATE TABLE IF NOT EXISTS `theme_discount` (`id` TEXT NOT NULL, `totalTime` INTEGER "
                +"NOT NULL, `startTime` INTEGER NOT NULL, `discount` INTEGER NOT NULL, "
                +"PRIMARY KEY(`id`))";
        Logger.d("Migration19_20",sql1);
        try {
            database.execSQL(sql1);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        // SQLite requires a default for an added NOT NULL column, so existing categories get
        // split_flag 0.
        String sql2 = "ALTER TABLE color_category ADD COLUMN split_flag integer not null default 0";
        Logger.d("Migration19_20",sql2);
        try {
            database.execSQL(sql2);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        // No default is given, so existing categories read null for origin_id.
        String sql3 = "ALTER TABLE color_category ADD COLUMN origin_id text";
        Logger.d("Migration19_20",sql3);
        try {
            database.execSQL(sql3);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
