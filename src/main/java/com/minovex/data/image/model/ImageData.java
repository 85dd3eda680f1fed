/*
 * load reads the whole file into memory, decodes it and hands the text to parse. parse builds the
 * palette with PlanParser, the number positions with CenterParser and the fill order itself. load
 * turns a missing file, an I/O error or a JSON error into null, while parse throws JSONException
 * to its caller.
 */
package com.minovex.data.image.model;

import com.minovex.color.data.parser.CenterParser;
import com.minovex.color.data.parser.PlanParser;
import com.minovex.color.fill.data.model.BlockCenter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * What the colouring page needs to know of a picture besides its bitmaps: its palette (the
 * regions of each colour), where each region's number goes and the order of a first fill. Read
 * from the picture's data file:
 * <pre>{"id": "...", "regions": [{"color": "#E53935", "numbers": [1, 4]}, ...],
 *  "center": "1,9,9,9|2,29,9,9|...", "fill_order": [..]}</pre>
 * The colour type and the size type come with the page's intent.
 */
public class ImageData {

    private final String imageId;
    private final int colorType;
    private final int colorMode;
    private NumberedRegion[] regions;
    /**
     * Starts as an empty map, but parse always replaces it with CenterParser's result.
     */
    private HashMap<Integer, BlockCenter> colorMap = new HashMap<>();
    private int[] fillOrder;

    public ImageData(String imageId, int colorType, int colorMode) {
        this.imageId = imageId;
        this.colorType = colorType;
        this.colorMode = colorMode;
    }

    /** Null when the file is missing or not a picture's data. */
    public static ImageData load(String imageId, File file, int colorType, int colorMode) {
        // A null or missing file gives null without trying to open anything.
        if (file == null || !file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop; each chunk is at most
            // 4096 bytes.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // Decoding the collected bytes in one go keeps a multi-byte UTF-8 character whole even
            // when it spans two 4096-byte reads.
            return parse(imageId, out.toString("UTF-8"), colorType, colorMode);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ImageData parse(String imageId, String json, int colorType, int colorMode) throws JSONException {
        JSONObject object = new JSONObject(json);
        ImageData data = new ImageData(imageId, colorType, colorMode);
        // regions is required: getJSONArray throws JSONException when it is absent, so load
        // returns null for such a file.
        data.regions = PlanParser.parse(object.getJSONArray("regions"));
        // center is optional; when it is absent, null is passed to CenterParser.
        data.colorMap = CenterParser.parse(object.optString("center", null));
        // fill_order is optional, and fillOrder stays null without it, so callers of getFillOrder
        // must handle null; getInt throws JSONException for an entry that is not a number.
        JSONArray order = object.optJSONArray("fill_order");
        if (order != null) {
            data.fillOrder = new int[order.length()];
            for (int i = 0; i < order.length(); i++) {
                data.fillOrder[i] = order.getInt(i);
            }
        }
        return data;
    }

    public String getImageId() {
        return imageId;
    }

    public int getColorType() {
        return colorType;
    }

    public int getColorMode() {
        return colorMode;
    }

    public NumberedRegion[] getRegions() {
        return regions;
    }

    public HashMap<Integer, BlockCenter> getColorMap() {
        return colorMap;
    }

    public int[] getFillOrder() {
        return fillOrder;
    }
}
