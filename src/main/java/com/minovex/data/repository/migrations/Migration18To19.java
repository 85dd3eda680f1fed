/*
 * Moves the schema from version 18 to 19 by creating img_watermark, black_imgs and update_imgs, in
 * that order. Each CREATE uses IF NOT EXISTS, so a table that is already present is left
 * unchanged. A failure is rethrown and stops the remaining statements.
 */
package com.minovex.data.repository.migrations;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.debug.log.Logger;

public class Migration18To19 extends Migration {

    public Migration18To19() {
        super(18, 19);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // SQLite assigns id automatically; imgId may be null and is not unique here.
        String sql1 = "CREATE TABLE IF NOT EXISTS `img_watermark`(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `imgId` TEXT)";
        Logger.d("Migration18_19", sql1);
        try {
            database.execSQL(sql1);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }


        // img_id is the primary key, so each image has at most one row, holding its show and uTime
        // values.
        String sql2 = "CREATE TABLE IF NOT EXISTS `black_imgs` (`show` INTEGER NOT NULL, `uTime` INTEGER NOT NULL, `img_id` TEXT NOT NULL, PRIMARY KEY(`img_id`))";
        Logger.d("Migration18_19", sql2);
        try {
            database.execSQL(sql2);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        // Also keyed by img_id, so at most one uTime is stored per image.
        String sql3 = "CREATE TABLE IF NOT EXISTS `update_imgs` (`img_id` TEXT NOT NULL, `uTime` INTEGER NOT NULL, PRIMARY KEY(`img_id`))";
        Logger.d("Migration18_19", sql3);
        try {
            database.execSQL(sql3);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }
}
