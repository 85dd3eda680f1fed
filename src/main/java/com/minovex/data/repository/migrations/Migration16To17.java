/*
 * Moves the schema from version 16 to 17 by adding a nullable line text column to mywork_imgs and
 * then to color_imgs. If either ALTER fails, the error is printed and rethrown.
 */
package com.minovex.data.repository.migrations;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.debug.log.Logger;

public class Migration16To17 extends Migration {

    public Migration16To17() {
        super(16, 17);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        String sql1 = "ALTER TABLE mywork_imgs ADD COLUMN line TEXT";
        Logger.d("Migration16_17", sql1);
        try {
            database.execSQL(sql1);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        // Runs only after the mywork_imgs column was added; rows already in the table read null.
        String sql2 = "ALTER TABLE color_imgs ADD COLUMN line TEXT";
        Logger.d("Migration16_17", sql2);
        try {
            database.execSQL(sql2);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
