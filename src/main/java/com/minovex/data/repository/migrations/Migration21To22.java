/*
 * Moves the schema from version 21 to 22 by adding bg_title and bg_description text columns to
 * color_imgs. Both statements go through one helper in order.
 */
package com.minovex.data.repository.migrations;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.debug.log.Logger;

public class Migration21To22 extends Migration {

    public Migration21To22() {
        super(21, 22);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {

        execSql(database, "ALTER TABLE color_imgs ADD COLUMN bg_title TEXT");
        execSql(database, "ALTER TABLE color_imgs ADD COLUMN bg_description TEXT");


    }

    /**
     * Logs and runs one statement, then prints and rethrows any failure, so a failed first ALTER
     * keeps the second from running.
     */
    private void execSql(@NonNull SupportSQLiteDatabase database, String sql) {
        Logger.d("Migration21_22", sql);
        try {
            database.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
