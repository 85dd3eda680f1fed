// Stand-in for the ober video maker library (com.ober.ovideo), which is not available: only what
// the app's video export calls. It renders no video.
package com.ober.ovideo.model;

/**
 * How a video job goes, called on the maker's thread: progress per frame, then either failed or
 * complete (complete(true) = cancelled, complete(false) = finished).
 */
public interface VideoMakeListener {
    void onFailed(int error, String message);

    void onProgress(int curFrame, int totalFrame);

    void onComplete(boolean cancelled);
}
