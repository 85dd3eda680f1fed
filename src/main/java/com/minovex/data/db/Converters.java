/*
 * Turns entity fields that have no SQLite type into text columns and back, each pair of methods
 * being the inverse of the other, called when rows are written and read. Level arrays use a
 * hand-built comma list, while string and category arrays go through one shared Gson instance as
 * JSON.
 */
package com.minovex.data.db;

import android.text.TextUtils;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.minovex.data.db.entities.ImgEntity;

/**
 * Column converters of the database. lotLv (the lottery levels a work has earned) is kept as one
 * text column, the levels joined by commas: [1, 3] is stored as "1,3" and an empty or null array
 * as NULL.
 */
public final class Converters {

    /**
     * One instance serves every converter; Gson keeps no per-call state, so sharing it across
     * threads needs no locking.
     */
    private static final Gson GSON = new Gson();

    private Converters() {
    }

    @TypeConverter
    public static String lotLvToString(int[] lotLv) {
        // Both empty and null map to NULL, so an empty array read back comes out as null, not as
        // an empty array.
        if (lotLv == null || lotLv.length == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < lotLv.length; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(lotLv[i]);
        }
        return builder.toString();
    }

    /**
     * NULL or empty text gives null. A part that is not a number is skipped, so "1,x,3" reads as
     * [1, 3].
     */
    @TypeConverter
    public static int[] stringToLotLv(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        // split drops trailing empty parts, and an empty middle part, as in "1,,3", fails to parse
        // and is skipped; text of only spaces gives an empty array rather than null.
        String[] parts = value.split(",");
        int[] levels = new int[parts.length];
        int count = 0;
        for (String part : parts) {
            try {
                levels[count] = Integer.parseInt(part.trim());
                count++;
            } catch (NumberFormatException ignored) {
                // skipped
            }
        }
        // Copy only when some part was skipped; e.g. "1,x,3" fills levels as [1, 3, 0] with count
        // 2, so the first two are copied out.
        if (count == levels.length) {
            return levels;
        }
        int[] trimmed = new int[count];
        System.arraycopy(levels, 0, trimmed, 0, count);
        return trimmed;
    }

    /**
     * String arrays (a picture's coloured URLs, its plans) are stored as a JSON array; null as
     * NULL.
     */
    @TypeConverter
    public static String stringArrayToJson(String[] values) {
        return values == null ? null : GSON.toJson(values);
    }

    @TypeConverter
    public static String[] jsonToStringArray(String json) {
        return TextUtils.isEmpty(json) ? null : GSON.fromJson(json, String[].class);
    }

    @TypeConverter
    public static String categoriesToJson(ImgEntity.BelongingCategory[] values) {
        return values == null ? null : GSON.toJson(values);
    }

    @TypeConverter
    public static ImgEntity.BelongingCategory[] jsonToCategories(String json) {
        return TextUtils.isEmpty(json) ? null : GSON.fromJson(json, ImgEntity.BelongingCategory[].class);
    }
}
