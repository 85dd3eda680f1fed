/*
 * Turns plan JSON into NumberedRegion entries, one per array element, in array order.
 */
package com.minovex.color.data.parser;

import android.text.TextUtils;

import com.minovex.data.image.model.NumberedRegion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a picture's colour plan: a JSON array of its palette colours in palette order, each
 * {@code {"color": "#RRGGBB", "numbers": [regions...]}}. A plan that is not such an array gives
 * null.
 */
public class PlanParser {

    public static NumberedRegion[] parse(String plan) {
        if (TextUtils.isEmpty(plan)) {
            // Null or empty text gives null, the same result as unparsable text.
            return null;
        }
        try {
            // Any JSONException, whether from the text or from a missing key in an element, is
            // printed and makes the whole plan null; no partial result is returned.
            return parse(new JSONArray(plan));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Throws instead of returning null, so callers that already hold a parsed array handle the
     * errors themselves.
     */
    public static NumberedRegion[] parse(JSONArray array) throws JSONException {
        NumberedRegion[] regions = new NumberedRegion[array.length()];
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            NumberedRegion region = new NumberedRegion();
            // getString and getJSONArray throw when the key is missing, which fails the whole
            // parse.
            region.color = item.getString("color");
            JSONArray numbers = item.getJSONArray("numbers");
            for (int j = 0; j < numbers.length(); j++) {
                // getInt also accepts numeric strings and throws for any other value.
                region.numbers.add(numbers.getInt(j));
            }
            regions[i] = region;
        }
        return regions;
    }
}
