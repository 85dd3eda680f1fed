/*
 * The methods are called in order. load reads both files; buildComposition parses the animation
 * and picks the start frame from the filled regions; bindDrawable creates the LottieDrawable once
 * and hands it to the binder; playFrom then plays a region's frame range on that drawable. Each
 * step does nothing when the step before it produced nothing (no JSON, no composition, no
 * drawable). regionFrames maps a region id to its [first, last] frames, and frames holds the range
 * last shown or played.
 */
package com.minovex.business.color.draw.lottie;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;

/**
 * The dynamic effect of a picture: a Lottie animation (dynamic_lottie.json in the picture's
 * lottie directory) and which frames belong to which region (dynamic_layer.json, an object
 * {"regionId": [firstFrame, lastFrame], ...}). When a region is filled its frames play.
 */
public class LottieAnimationHelper {

    /** Receives the drawable the animation plays in. */
    public interface DrawableBinder {
        void onBind(LottieDrawable drawable);
    }

    /**
     * Passed to Lottie as the cache key when the JSON is parsed.
     */
    private final String dir;
    private String json;
    /**
     * For example {"3": [0, 40], "7": [41, 90]} gives 3 → [0, 40] and 7 → [41, 90].
     */
    private final HashMap<Integer, int[]> regionFrames = new HashMap<>();
    private LottieComposition composition;
    private LottieDrawable drawable;
    private int[] frames;

    public LottieAnimationHelper(String dir) {
        this.dir = dir;
    }

    /** Reads the animation and the frame map; unreadable files leave the helper empty. */
    public void load(File jsonFile, File layerFile) {
        try {
            json = read(jsonFile);
            // If dynamic_layer.json can't be read, json is still kept, so the animation builds
            // with no region frames. A bad entry ends the loop but keeps the entries read before
            // it.
            JSONObject layers = new JSONObject(read(layerFile));
            JSONArray names = layers.names();
            if (names != null) {
                for (int i = 0; i < names.length(); i++) {
                    String key = names.getString(i);
                    JSONArray range = layers.getJSONArray(key);
                    // Keys must be decimal integers, and a range needs at least two numbers;
                    // numbers after the second are ignored.
                    regionFrames.put(Integer.parseInt(key), new int[]{range.getInt(0), range.getInt(1)});
                }
            }
        } catch (IOException | JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the composition. The regions already filled are given so the effect starts after
     * their frames: the animation is shown at the last frame among them.
     */
    public LottieComposition buildComposition(Set<Integer> filledIds) {
        if (json == null) {
            return null;
        }
        LottieResult<LottieComposition> result = LottieCompositionFactory.fromJsonStringSync(json, dir);
        // A parse failure leaves composition null, which bindDrawable then ignores; frames is
        // still set below.
        composition = result.getValue();
        // With the map above and filled {3, 7}, last becomes 90 and frames becomes [0, 90]. With
        // nothing filled it stays [0, 0]. Ids without frames are skipped.
        int last = 0;
        if (filledIds != null) {
            for (Integer id : filledIds) {
                int[] range = regionFrames.get(id);
                if (range != null && range[1] > last) {
                    last = range[1];
                }
            }
        }
        frames = new int[]{0, last};
        return composition;
    }

    public void bindDrawable(DrawableBinder binder) {
        if (composition == null) {
            return;
        }
        // The drawable is made only once. A later buildComposition does not reach it, so its
        // composition and starting frame come from the first bind.
        if (drawable == null) {
            drawable = new LottieDrawable();
            drawable.setComposition(composition);
            if (frames != null) {
                drawable.setFrame(frames[1]);
            }
        }
        binder.onBind(drawable);
    }

    /** Plays the frames of a region just filled; a region without frames plays nothing. */
    public void playFrom(int regionId) {
        int[] range = regionFrames.get(regionId);
        if (drawable == null || range == null) {
            return;
        }
        // frames now refers to the map's own array, so callers of getFrames must not change it.
        frames = range;
        drawable.setMinAndMaxFrame(range[0], range[1]);
        // For example, filling region 7 plays frames 41 to 90.
        drawable.playAnimation();
    }

    /** The frames last played (or shown), [first, last]. */
    public int[] getFrames() {
        return frames;
    }

    public void stopAnimation() {
        if (drawable != null) {
            drawable.cancelAnimation();
        }
    }

    private static String read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop. The bytes are decoded
            // as UTF-8 only after all of them are read, so a multi-byte character split across
            // buffers stays whole.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
