// Stand-in for the ober video maker library (com.ober.ovideo), which is not available: only what
// the app's video export calls. It renders no video: a job walks through its frames, reporting
// progress, and then reports that no encoder is available (or cancelled, when cancelled).
package com.ober.ovideo;

import com.ober.ovideo.model.VideoMakeListener;
import com.ober.ovideo.model.VideoParams;
import com.ober.ovideo.model.VideoResult;

/**
 * Makes one video at a time. Subclasses hear the end of each job in onMakeComplete /
 * onMakeFailed; the listener hears progress and the end as well.
 */
public abstract class VideoMaker {

    /** The stand-in has no video encoder. */
    public static final int ERROR_NO_ENCODER = 1;

    private VideoMakeListener listener;
    private volatile boolean cancelled;
    private Thread worker;

    public void setListener(VideoMakeListener listener) {
        this.listener = listener;
    }

    /** Starts a job writing to {@code output}; false when the job is refused (bad params, busy). */
    public synchronized boolean start(String output, VideoResult params) {
        if (output == null || !(params instanceof VideoParams) || (worker != null && worker.isAlive())) {
            return false;
        }
        VideoParams videoParams = (VideoParams) params;
        int regionCount = videoParams.regions == null ? 0 : videoParams.regions.length / 2;
        int perFrame = Math.max(1, videoParams.progressPerFrame);
        final int totalFrames = (regionCount + perFrame - 1) / perFrame;
        cancelled = false;
        worker = new Thread(() -> run(totalFrames), "ovideo-maker");
        worker.start();
        return true;
    }

    private void run(int totalFrames) {
        VideoMakeListener l = listener;
        for (int frame = 1; frame <= totalFrames; frame++) {
            if (cancelled) {
                onMakeComplete(true);
                if (l != null) {
                    l.onComplete(true);
                }
                return;
            }
            if (l != null) {
                l.onProgress(frame, totalFrames);
            }
        }
        String message = "video encoding is not available";
        onMakeFailed(ERROR_NO_ENCODER, message);
        if (l != null) {
            l.onFailed(ERROR_NO_ENCODER, message);
        }
    }

    public void cancel() {
        cancelled = true;
    }

    /** Forgets the last job and listener so the maker can be reused. */
    public synchronized void reset() {
        cancelled = true;
        listener = null;
        worker = null;
    }

    protected void onMakeComplete(boolean cancelled) {
    }

    protected void onMakeFailed(int error, String msg) {
    }
}
