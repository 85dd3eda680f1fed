/*
 * Moves the schema from version 14 to 15 by adding a nullable quotes text column to mywork_imgs
 * and then to color_imgs. If the first ALTER fails, the exception is rethrown and color_imgs is
 * not touched.
 */
package com.minovex.data.repository.migrations;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.debug.log.Logger;

public class Migration14To15 extends Migration {

    public Migration14To15() {
        super(14, 15);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        String sql1 = "ALTER TABLE mywork_imgs ADD COLUMN quotes TEXT";
        Logger.d("Migration14_15", sql1);
        try {
            database.execSQL(sql1);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        // Rows already in color_imgs read null for quotes because no default is given.
        String sql2 = "ALTER TABLE color_imgs ADD COLUMN quotes TEXT";
        Logger.d("Migration14_15", sql2);
        try {
            database.execSQL(sql2);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
