/*
 * Rebuilds the bonus data when moving from version 7 to 8. Every bonus_record row is first read
 * into memory, and then the new tables are created. Image ids and sort values are copied into
 * bonus_imgs and the distinct link ids into bonus_linkid, and only after that is bonus_record
 * dropped. Reading before creating and dropping last means a failed read leaves the old table in
 * place.
 */
package com.minovex.data.repository.migrations;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.debug.log.Logger;
import com.minovex.data.db.entities.BonusImg;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * func: 唯一标识只由id做，不做（id,type）联合主键作唯一标识
 *
 * CREATE TABLE IF NOT EXISTS 如果创建的表存在，不会有效果，也不会抛异常；建表还有个条件就是，定义为主键的字段必须是唯一的。不能重复。
 */
public final class Migration7To8 extends Migration {
    private static final String TAG = "Migration7_8";

    public Migration7To8() {
        super(7, 8);
    }


    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        Logger.d(TAG, "migrate " + database.getVersion());

        String sql = "select linkId,imgId,sort from bonus_record";
        Logger.info(TAG, sql);


        // One BonusImg is kept per source row, while the set removes repeated linkIds so each one
        // is inserted once.
        List<BonusImg> list = new LinkedList<>();
        Set<String> set = new HashSet<>();
        // The base is the current time in seconds, and each old sort is added to it. For example,
        // a base of 1000 with old sorts 2 and 5 gives 1002 and 1005, which keeps their relative
        // order.
        long sort = System.currentTimeMillis()/1000;
        try {
            Cursor cursor = database.query(sql, null);
            // moveToFirst returns false on an empty table, so the list and set stay empty and the
            // later insert loops add nothing.
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String linkId = cursor.getString(0);
                    String imgId = cursor.getString(1);
                    // The sort column is read as an int and widened to long when added to the
                    // base.
                    int oldSort = cursor.getInt(2);


                    BonusImg bonusImg = new BonusImg();
                    bonusImg.setImgId(imgId);
                    bonusImg.setSort(sort+oldSort);
                    list.add(bonusImg);

                    set.add(linkId);

                    cursor.moveToNext();

                    Logger.info(TAG, linkId+"|"+imgId+"|"+oldSort);

                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Wrapping in a RuntimeException aborts the migration before any table is created or
            // dropped.
            throw new RuntimeException(e);
        }

        sql = "CREATE TABLE IF NOT EXISTS `bonus_imgs` (`img_id` TEXT NOT NULL, `sort` INTEGER NOT NULL, PRIMARY KEY(`img_id`))";
        Logger.info(TAG, sql);
        database.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS `bonus_linkid` (`link_id` TEXT NOT NULL, PRIMARY KEY(`link_id`))";
        Logger.info(TAG, sql);
        database.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS `sync_up_task_cache` (`id` TEXT NOT NULL, `cache_file_key` TEXT, `task_type` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `extra_data` TEXT, PRIMARY KEY(`id`))";
        Logger.info(TAG, sql);
        database.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS `mywork_imgs` (`id` TEXT NOT NULL, `type` INTEGER NOT NULL, `state` INTEGER NOT NULL, `artifact` TEXT, `lastModified` INTEGER NOT NULL, PRIMARY KEY(`id`))";
        Logger.info(TAG, sql);
        database.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS `user_progress_cache` (`id` TEXT NOT NULL, `progress` TEXT NOT NULL, PRIMARY KEY(`id`))";
        Logger.info(TAG, sql);
        database.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS `img_anl_cache` (`id` TEXT NOT NULL, `show_state` INTEGER NOT NULL, `finish_state` INTEGER NOT NULL, PRIMARY KEY(`id`))";
        Logger.info(TAG, sql);
        database.execSQL(sql);


        // This text is only logged; rows are written with insert and ContentValues.
        sql = "insert into bonus_imgs(img_id,sort) values(?,?)";
        Logger.info(TAG, sql);
        for (BonusImg item : list) {
            ContentValues data = new ContentValues();
            data.put("img_id", item.getImgId());
            data.put("sort", item.getSort());
            // img_id is the primary key, so with CONFLICT_REPLACE a repeated imgId keeps only the
            // values of the row inserted last.
            database.insert("bonus_imgs", SQLiteDatabase.CONFLICT_REPLACE, data);
        }

        // As above, the statement is only logged, and insert does the writing.
        sql = "insert into bonus_linkid(link_id) values(?)";
        Logger.info(TAG, sql);
        // HashSet iteration order is unspecified, but each link id appears once.
        for (String linkId : set) {
            ContentValues data = new ContentValues();
            data.put("link_id", linkId);
            database.insert("bonus_linkid", SQLiteDatabase.CONFLICT_REPLACE, data);
        }


        // Runs only after both copies have finished, so the source rows are gone only once they
        // have been copied.
        sql = "drop table if exists bonus_record";
        database.execSQL(sql);



        Logger.d(TAG, "end");

    }
}
