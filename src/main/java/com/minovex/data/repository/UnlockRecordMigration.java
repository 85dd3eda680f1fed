/*
 * Copies the unlock records returned by ColorRegionHelper.getUnlockRecords(-1) into the
 * unlock_record table of the database being migrated, one insert per record. A missing time is
 * stored as 0, and a null or empty record list leaves the table unchanged.
 */
package com.minovex.data.repository;

import androidx.core.util.Pair;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.minovex.business.color.util.ColorRegionHelper;
import com.debug.log.Logger;

import java.util.List;

public class UnlockRecordMigration {

    public static void migrate(SupportSQLiteDatabase db) {
        List<Pair<String, Long>> unlockRecords = ColorRegionHelper.getUnlockRecords(-1);
        if (unlockRecords == null || unlockRecords.size() == 0) {
            return;
        }
        for (Pair<String, Long> recordPair : unlockRecords) {
            String sql;
            if (recordPair.second == null) {
                // The text from buildInsertSql goes only to the log; the statement actually
                // executed is the parameterized one below.
                sql = buildInsertSql(recordPair.first, 0);
            } else {
                sql = buildInsertSql(recordPair.first, recordPair.second);
            }
            Logger.verbose("ColorImageRepo2", sql);
            // values are bound as arguments so image ids cannot alter the statement
            db.execSQL("insert into `unlock_record` (`img_id`, `update_time`) values (?, ?)",
                new Object[]{recordPair.first, recordPair.second == null ? 0L : recordPair.second});
        }

    }

    private static String buildInsertSql(String imgId, long updateTime) {
        return "insert into `unlock_record` (`img_id`, `update_time`) values (\"" + imgId
            + "\", " + updateTime + ")";
    }
}
