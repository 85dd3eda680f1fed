// Stand-in for the ober video maker library (com.ober.ovideo), which is not available: only what
// the app's video export calls. It renders no video.
package com.ober.ovideo.model;

import android.content.res.Resources;

/** A watermark drawable (resources + resId) drawn at x, y with the given size. */
public class WatermarkParams {
    public Resources resources;
    public int resId;
    public int width;
    public int height;
    public int x;
    public int y;
}
