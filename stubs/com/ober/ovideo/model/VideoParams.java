// Stand-in for the ober video maker library (com.ober.ovideo), which is not available: only what
// the app's video export calls. It renders no video.
package com.ober.ovideo.model;

import android.graphics.Bitmap;

import java.io.File;

/**
 * A time-lapse of a picture: its frames' base (bugFile), the layer in front of it, the frame size, the
 * regions in fill order as [id0, color0, id1, color1, ...], how many regions each frame adds, an
 * optional watermark and the logo.
 */
public class VideoParams extends VideoResult {
    public File bugFile;
    public File frontFile;
    public int[] size;
    public int[] regions;
    public int progressPerFrame;
    public WatermarkParams watermark;
    public Bitmap logo;
}
