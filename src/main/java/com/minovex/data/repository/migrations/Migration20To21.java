/*
 * Moves the schema from version 20 to 21 by adding a nullable bgm text column to mywork_imgs,
 * which existing rows read as null. A failure is printed and rethrown.
 */
package com.minovex.data.repository.migrations;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.debug.log.Logger;

public class Migration20To21 extends Migration {

    public Migration20To21() {
        super(20, 21);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        String sql1 = "ALTER TABLE mywork_imgs ADD COLUMN bgm text";
        Logger.d("Migration20_21", sql1);
        try {
            database.execSQL(sql1);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
