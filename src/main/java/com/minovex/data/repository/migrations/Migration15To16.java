/*
 * Moves the schema from version 15 to 16 by creating three tables: pay_orders,
 * shared_achieve_analyze and deeplink_analyze. Each CREATE is logged and run in its own try block,
 * and any failure is rethrown, so the tables after it are not created.
 */
package com.minovex.data.repository.migrations;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.debug.log.Logger;

public class Migration15To16 extends Migration {

    public Migration15To16() {
        super(15, 16);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // orderId is the primary key, so pay_orders keeps one row per order; time is NOT NULL
        // while goodsId and status may be null.
        String sql1 = "CREATE TABLE IF NOT EXISTS `pay_orders` (`orderId` TEXT NOT NULL, `goodsId` TEXT, "
                + "`status` TEXT, `time` INTEGER NOT NULL, PRIMARY KEY(`orderId`))";
        Logger.d("Migration15_16", sql1);
        try {
            database.execSQL(sql1);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        // With AUTOINCREMENT, SQLite assigns id itself and never reuses an id from a deleted row.
        String sql2 = "CREATE TABLE IF NOT EXISTS `shared_achieve_analyze` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "`ach_id` TEXT)";
        Logger.d("Migration15_16", sql2);
        try {
            database.execSQL(sql2);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        // type and linkId must be present on every row; imgId may be null.
        String sql3 = "CREATE TABLE IF NOT EXISTS `deeplink_analyze` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "`type` INTEGER NOT NULL, `linkId` TEXT NOT NULL, `imgId` TEXT)";
        Logger.d("Migration15_16", sql3);
        try {
            database.execSQL(sql3);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
