/*
 * Moves the schema from version 12 to 13 by adding lotLv to mywork_imgs, then zip_file and gif to
 * color_imgs. Each statement is logged and run in its own try block. A failure is rethrown, so the
 * statements after it never run.
 */
package com.minovex.data.repository.migrations;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.debug.log.Logger;

public class Migration12To13 extends Migration {

    public Migration12To13() {
        super(12, 13);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // No default is given, so rows already in the table read null for the new column.
        String sql1 = "ALTER TABLE mywork_imgs ADD COLUMN lotLv text";
        Logger.d("Migration12_13", sql1);
        try {
            database.execSQL(sql1);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        String sql2 = "ALTER TABLE color_imgs ADD COLUMN zip_file text";
        Logger.d("Migration12_13", sql2);
        try {
            database.execSQL(sql2);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        // Runs last; it is reached only if both earlier ALTER statements succeeded.
        String sql3 = "ALTER TABLE color_imgs ADD COLUMN gif text";
        Logger.d("Migration12_13", sql3);
        try {
            database.execSQL(sql3);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
