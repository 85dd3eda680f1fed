/*
 * Converts between a compact text form of number positions and a map from region to BlockCenter,
 * in both directions.
 */
package com.minovex.color.data.parser;

import android.text.TextUtils;

import com.minovex.color.fill.data.model.BlockCenter;

import java.util.HashMap;

/**
 * Reads the number positions of a picture as Machine.getCenterMapString writes them:
 * {@code "region,x,y,radius|region,x,y,radius|..."}. Entries that are not four integers are
 * skipped.
 */
public class CenterParser {

    public static HashMap<Integer, BlockCenter> parse(String centers) {
        // A new map is returned on every call; it is empty for null or empty input and never null.
        HashMap<Integer, BlockCenter> map = new HashMap<>();
        if (TextUtils.isEmpty(centers)) {
            return map;
        }
        // split drops trailing empty strings, so a trailing separator adds no entry; an empty
        // segment gives one part and is skipped.
        for (String entry : centers.split("\\|")) {
            String[] parts = entry.split(",");
            if (parts.length != 4) {
                continue;
            }
            try {
                // Parts are trimmed, so "3, 10, 20, 5" parses to region 3 at (10, 20) with radius
                // 5.
                int region = Integer.parseInt(parts[0].trim());
                int x = Integer.parseInt(parts[1].trim());
                int y = Integer.parseInt(parts[2].trim());
                int radius = Integer.parseInt(parts[3].trim());
                // A later entry for the same region replaces the earlier one.
                map.put(region, new BlockCenter(x, y, radius));
            } catch (NumberFormatException e) {
                // a damaged entry is skipped
            }
        }
        return map;
    }

    /** The inverse of parse, in the same format. */
    public static String format(HashMap<Integer, BlockCenter> centers) {
        StringBuilder sb = new StringBuilder();
        // HashMap order is not fixed, so entries come out in no particular order; parse does not
        // depend on order.
        for (java.util.Map.Entry<Integer, BlockCenter> entry : centers.entrySet()) {
            if (sb.length() > 0) {
                sb.append('|');
            }
            BlockCenter c = entry.getValue();
            // Entries are joined with '|' and fields with ','; for example, region 3 at (10, 20)
            // with radius 5 gives "3,10,20,5".
            sb.append(entry.getKey()).append(',').append(c.x).append(',').append(c.y).append(',').append(c.radius);
        }
        return sb.toString();
    }
}
