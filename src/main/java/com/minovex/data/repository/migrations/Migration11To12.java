/*
 * Moves the schema from version 11 to 12 by adding a source_id text column to img_classify.
 * Failures are printed and rethrown so the upgrade stops.
 */
package com.minovex.data.repository.migrations;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.debug.log.Logger;

/**
 * func: 增加 source id 字段
 */
public final class Migration11To12 extends Migration {
    public Migration11To12() {
        super(11, 12);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // Existing rows read the default empty string; rows may still store null because no NOT
        // NULL is given.
        String sql = "ALTER TABLE img_classify" + " ADD COLUMN source_id text default ''";
        Logger.d("Migration11_12", sql);
        try {
            database.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

}
