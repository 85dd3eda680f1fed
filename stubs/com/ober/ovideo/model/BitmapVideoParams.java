// Stand-in for the ober video maker library (com.ober.ovideo), which is not available: only what
// the app's video export calls. It renders no video.
package com.ober.ovideo.model;

import android.graphics.Bitmap;

/** A time-lapse that ends on a given bitmap. */
public class BitmapVideoParams extends VideoParams {
    public Bitmap bitmap;
}
