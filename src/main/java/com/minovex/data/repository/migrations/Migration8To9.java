/*
 * Moves the schema from version 8 to 9 by adding a thumbnail column to color_imgs and then
 * emptying cate_img_relation. Each step is logged, and a failure is printed and rethrown.
 */
package com.minovex.data.repository.migrations;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.debug.log.Logger;

/**
 * func: 增加缩略图字段
 */
public final class Migration8To9 extends Migration {
    public Migration8To9() {
        super(8, 9);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // No default is given, so existing images read null for thumbnail.
        String sql2 = "ALTER TABLE color_imgs" + " ADD COLUMN thumbnail text";
        Logger.info("Migration8_9", sql2);
        try {
            database.execSQL(sql2);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        // The condition 1=1 matches every row, so the table is emptied but kept. This runs only
        // after the ALTER succeeded.
        String sql3 = "delete from cate_img_relation where 1=1";
        Logger.info("Migration8_9", sql3);
        try {
            database.execSQL(sql3);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }
}
