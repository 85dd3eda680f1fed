/*
 * Keeps the single mapping between ImgEntity and the 23 color_imgs columns: the insert SQL, the
 * binder that fills its placeholders by position, and the reader that turns cursor rows into
 * entities. ImgDao_Impl uses INSERT and bind for its insertion adapter and readAll for its
 * queries, so a column that is added or renamed must change all three together. List fields are
 * stored as JSON text through Converters, and the boolean is stored as 0 or 1.
 */
package com.minovex.data.db.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.minovex.data.db.Converters;
import com.minovex.data.db.entities.ImgEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The column list of color_imgs and how an ImgEntity is bound to and read from it, shared by the
 * DAOs that read pictures.
 */
final class ImgEntityColumns {

    /**
     * Placeholder positions follow this column list: id is 1 and bg_description is 23, and bind
     * writes exactly those positions.
     */
    static final String INSERT = "INSERT OR REPLACE INTO `color_imgs`(`id`,`type`,`sizeType`,`png`,`pdf`,`region`,`line`,`thumbnail`,`gif`,`zip_file`,`colored_urls`,`categories`,`day`,`access`,`publish`,`gradient`,`center`,`plans`,`theme_id`,`bg_music`,`quotes`,`bg_title`,`bg_description`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    private ImgEntityColumns() {
    }

    /**
     * Same rule as DaoBinds: a null string becomes SQL NULL instead of being passed to bindString.
     */
    private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    /**
     * Binds every field of value by position; value must not be null, since a getter is called on
     * it for each column.
     */
    static void bind(SupportSQLiteStatement stmt, ImgEntity value) {
        bindString(stmt, 1, value.getId());
        bindString(stmt, 2, value.getType());
        bindString(stmt, 3, value.getSizeType());
        bindString(stmt, 4, value.getPng());
        bindString(stmt, 5, value.getPdf());
        bindString(stmt, 6, value.getRegion());
        bindString(stmt, 7, value.getLine());
        bindString(stmt, 8, value.getThumbnail());
        bindString(stmt, 9, value.getGif());
        bindString(stmt, 10, value.getZipFile());
        // Array and category fields are turned into JSON text by Converters before binding, and
        // readAll decodes them with the matching Converters methods.
        bindString(stmt, 11, Converters.stringArrayToJson(value.getColoredUrls()));
        bindString(stmt, 12, Converters.categoriesToJson(value.getCategories()));
        // All numbers are bound as long; on reading, publish comes back with getLong, while day
        // and access come back with getInt.
        stmt.bindLong(13, value.getDay());
        stmt.bindLong(14, value.getAccess());
        stmt.bindLong(15, value.getPublish());
        // Stored as 1 for true and 0 for false; readAll treats any non-zero value as true.
        stmt.bindLong(16, value.isGradient() ? 1 : 0);
        bindString(stmt, 17, value.getCenter());
        bindString(stmt, 18, Converters.stringArrayToJson(value.getPlans()));
        bindString(stmt, 19, value.getThemeId());
        bindString(stmt, 20, value.getBgMusic());
        bindString(stmt, 21, value.getQuotes());
        bindString(stmt, 22, value.getBg_title());
        bindString(stmt, 23, value.getBg_description());
    }

    /**
     * Maps every row of the cursor; the columns are looked up by name, so a select of
     * color_imgs.* in any order works.
     */
    static List<ImgEntity> readAll(Cursor cursor) {
        // Indexes are looked up once before the loop. getColumnIndexOrThrow throws if the cursor
        // lacks a column, so a select that leaves out any of the 23 fails here and not partway
        // through the rows.
        final int id = cursor.getColumnIndexOrThrow("id");
        final int type = cursor.getColumnIndexOrThrow("type");
        final int sizeType = cursor.getColumnIndexOrThrow("sizeType");
        final int png = cursor.getColumnIndexOrThrow("png");
        final int pdf = cursor.getColumnIndexOrThrow("pdf");
        final int region = cursor.getColumnIndexOrThrow("region");
        final int line = cursor.getColumnIndexOrThrow("line");
        final int thumbnail = cursor.getColumnIndexOrThrow("thumbnail");
        final int gif = cursor.getColumnIndexOrThrow("gif");
        final int zipFile = cursor.getColumnIndexOrThrow("zip_file");
        final int coloredUrls = cursor.getColumnIndexOrThrow("colored_urls");
        final int categories = cursor.getColumnIndexOrThrow("categories");
        final int day = cursor.getColumnIndexOrThrow("day");
        final int access = cursor.getColumnIndexOrThrow("access");
        final int publish = cursor.getColumnIndexOrThrow("publish");
        final int gradient = cursor.getColumnIndexOrThrow("gradient");
        final int center = cursor.getColumnIndexOrThrow("center");
        final int plans = cursor.getColumnIndexOrThrow("plans");
        final int themeId = cursor.getColumnIndexOrThrow("theme_id");
        final int bgMusic = cursor.getColumnIndexOrThrow("bg_music");
        final int quotes = cursor.getColumnIndexOrThrow("quotes");
        final int bgTitle = cursor.getColumnIndexOrThrow("bg_title");
        final int bgDescription = cursor.getColumnIndexOrThrow("bg_description");
        // The list is presized to the row count, and an empty cursor gives an empty list. The loop
        // reads on from the cursor's current position and never closes the cursor, because the
        // caller owns it.
        final List<ImgEntity> result = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            final ImgEntity item = new ImgEntity();
            item.setId(cursor.getString(id));
            item.setType(cursor.getString(type));
            item.setSizeType(cursor.getString(sizeType));
            item.setPng(cursor.getString(png));
            item.setPdf(cursor.getString(pdf));
            item.setRegion(cursor.getString(region));
            item.setLine(cursor.getString(line));
            item.setThumbnail(cursor.getString(thumbnail));
            item.setGif(cursor.getString(gif));
            item.setZipFile(cursor.getString(zipFile));
            item.setColoredUrls(Converters.jsonToStringArray(cursor.getString(coloredUrls)));
            item.setCategories(Converters.jsonToCategories(cursor.getString(categories)));
            item.setDay(cursor.getInt(day));
            item.setAccess(cursor.getInt(access));
            item.setPublish(cursor.getLong(publish));
            item.setGradient(cursor.getInt(gradient) != 0);
            item.setCenter(cursor.getString(center));
            item.setPlans(Converters.jsonToStringArray(cursor.getString(plans)));
            item.setThemeId(cursor.getString(themeId));
            item.setBgMusic(cursor.getString(bgMusic));
            item.setQuotes(cursor.getString(quotes));
            item.setBg_title(cursor.getString(bgTitle));
            item.setBg_description(cursor.getString(bgDescription));
            result.add(item);
        }
        return result;
    }
}
