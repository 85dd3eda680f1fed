/*
 * Moves the schema from version 9 to 10 by adding a sizeType column to color_imgs and then to
 * mywork_imgs. The column has a different type in each table. A failure in either step is printed
 * and rethrown.
 */
package com.minovex.data.repository.migrations;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.debug.log.Logger;

/**
 * func: 增加 sizeType 字段
 */
public final class Migration9To10 extends Migration {

    private final static String TAG = "Migration9_10";

    public Migration9To10() {
        super(9, 10);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // Text column with default 'normal', so existing images read 'normal'; it stays nullable.
        String sql1 = "ALTER TABLE color_imgs ADD COLUMN sizeType text default 'normal'";
        Logger.d(TAG, sql1);
        try {
            database.execSQL(sql1);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        // Integer column that must be NOT NULL, so SQLite needs the default, and existing works
        // get 1.
        String sql2 = "ALTER TABLE mywork_imgs ADD COLUMN sizeType integer not null default 1";
        Logger.d(TAG, sql2);
        try {
            database.execSQL(sql2);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
