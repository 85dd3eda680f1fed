// Stand-in for the ober video maker library (com.ober.ovideo), which is not available: only what
// the app's video export calls. It renders no video.
package com.ober.ovideo.model;

/**
 * What a video is made from; VideoParams (from the picture's files) and BitmapVideoParams (from
 * a bitmap) are the two kinds.
 */
public class VideoResult {
}
