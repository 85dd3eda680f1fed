/*
 * Moves the schema from version 10 to 11 by adding an alias text column to color_category. The
 * statement is logged and run, and any failure is printed and rethrown so the upgrade does not
 * finish.
 */
package com.minovex.data.repository.migrations;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.debug.log.Logger;

/**
 * func: 增加分类字段
 */
public final class Migration10To11 extends Migration {
    public Migration10To11() {
        super(10, 11);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // The column is nullable, but rows already in the table get the default empty string.
        String sql = "ALTER TABLE color_category" + " ADD COLUMN alias text default ''";
        Logger.d("Migration10_11", sql);
        try {
            database.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
