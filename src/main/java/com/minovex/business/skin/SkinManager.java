/*
 * Static state holds the chosen index and a cached bitmap. init loads the index from Prefs,
 * getSkinBitmap decodes the bitmap on demand, and select, called from the dialog, stores a new
 * index and drops the cache. SKIN_TEXTURES and SKIN_NAMES are parallel arrays indexed by skin, and
 * 0 in SKIN_TEXTURES means no texture.
 */
package com.minovex.business.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.minovex.library.base.Prefs;
import com.paintitfunny.colorbynumber.R;

/**
 * The skin (texture) of the palette disks and the app's chrome. Skin 0 is the plain look; the
 * others are textures. The choice is kept in Prefs and its bitmap decoded once.
 */
public final class SkinManager {
    private static final String KEY_SKIN = "skin_index";
    /**
     * Must stay the same length as SKIN_NAMES: the dialog lists the names, and select checks
     * indexes against this array.
     */
    private static final int[] SKIN_TEXTURES = {0, R.drawable.img_skin_paper};
    private static final int[] SKIN_NAMES = {R.string.skin_name_default, R.string.skin_name_paper};

    private static int skinIndex;
    private static Bitmap skinBitmap;

    private SkinManager() {
    }

    public static void init(Context context) {
        skinIndex = Prefs.getInt(KEY_SKIN, 0);
        // A stored index out of range, for example 5 with two skins, falls back to 0.
        if (skinIndex < 0 || skinIndex >= SKIN_TEXTURES.length) {
            skinIndex = 0;
        }
        // Cache dropped so the next getSkinBitmap decodes the bitmap for the loaded index.
        skinBitmap = null;
    }

    /**
     * The texture of the chosen skin, or null for the plain look.
     */
    public static synchronized Bitmap getSkinBitmap(Context context) {
        // skinIndex is 0 until init runs, so before that the plain look is returned.
        int res = SKIN_TEXTURES[skinIndex];
        if (res == 0) {
            return null;
        }
        // Decoded on first use, and again if the bitmap was recycled; a null from decodeResource
        // is returned as is.
        if (skinBitmap == null || skinBitmap.isRecycled()) {
            skinBitmap = BitmapFactory.decodeResource(context.getResources(), res);
        }
        return skinBitmap;
    }

    /**
     * Lets the user pick a skin; the choice applies to views created afterwards.
     */
    public static void open(FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        CharSequence[] names = new CharSequence[SKIN_NAMES.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = activity.getString(SKIN_NAMES[i]);
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.skin_title)
                .setSingleChoiceItems(names, skinIndex, (dialog, which) -> {
                    select(which);
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Synchronized with getSkinBitmap, so the index and the cache change together.
     */
    static synchronized void select(int index) {
        if (index < 0 || index >= SKIN_TEXTURES.length) {
            return;
        }
        skinIndex = index;
        // The old bitmap is only dropped, not recycled, since views built earlier may still draw
        // it.
        skinBitmap = null;
        Prefs.putInt(KEY_SKIN, index);
    }
}
