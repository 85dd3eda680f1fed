/*
 * Moves the schema from version 17 to 18 by adding a retryCount column to pay_orders. That table
 * is created by the 15-to-16 step.
 */
package com.minovex.data.repository.migrations;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.debug.log.Logger;

public class Migration17To18 extends Migration {

    public Migration17To18() {
        super(17, 18);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // A NOT NULL added column needs a default in SQLite, so every existing order starts with
        // retryCount 0.
        String sql1 = "ALTER TABLE pay_orders ADD COLUMN retryCount integer not null default 0";
        Logger.d("Migration17_18", sql1);
        try {
            database.execSQL(sql1);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
